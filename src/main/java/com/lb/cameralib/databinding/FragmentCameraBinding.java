/*
 * Typed holder for fragment_camera: a LinearLayout root with a plain View, a CameraTakeView, a
 * FrameLayout, an ImageView and four TextViews. inflate builds the tree from the layout. bind
 * resolves these eight children by id in declaration order and throws with the resource name of
 * the first absent one, so each child field of a returned binding is non-null.
 */
package com.lb.cameralib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lb.cameralib.R;
import com.lb.cameralib.view.CameraTakeView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class under bottomBackground satisfies the lookup without a
   * cast failure.
   */
  @NonNull
  public final View bottomBackground;

  @NonNull
  public final CameraTakeView captureButton;

  @NonNull
  public final FrameLayout glsContainer;

  @NonNull
  public final ImageView imgMask;

  /**
   * This is a TextView here, while CameraFragmentCameraxTakeBinding binds iv_close as an
   * ImageView. Each layout defines its own view under the shared id, so the two fields are not
   * interchangeable.
   */
  @NonNull
  public final TextView ivClose;

  @NonNull
  public final TextView tvCustomRecordEnsure;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTopText;

  private FragmentCameraBinding(@NonNull LinearLayout rootView, @NonNull View bottomBackground,
      @NonNull CameraTakeView captureButton, @NonNull FrameLayout glsContainer,
      @NonNull ImageView imgMask, @NonNull TextView ivClose,
      @NonNull TextView tvCustomRecordEnsure, @NonNull TextView tvTime,
      @NonNull TextView tvTopText) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.captureButton = captureButton;
    this.glsContainer = glsContainer;
    this.imgMask = imgMask;
    this.ivClose = ivClose;
    this.tvCustomRecordEnsure = tvCustomRecordEnsure;
    this.tvTime = tvTime;
    this.tvTopText = tvTopText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; the root is added to it below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The order runs bottomBackground, capture_button, gls_container, imgMask, iv_close, then the
    // three text views. For example, with gls_container and tvTime both missing, the message names
    // gls_container.
    missingId: {
      id = R.id.bottomBackground;
      View bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.capture_button;
      CameraTakeView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.gls_container;
      FrameLayout glsContainer = ViewBindings.findChildViewById(rootView, id);
      if (glsContainer == null) {
        break missingId;
      }

      id = R.id.imgMask;
      ImageView imgMask = ViewBindings.findChildViewById(rootView, id);
      if (imgMask == null) {
        break missingId;
      }

      id = R.id.iv_close;
      // The result is assigned to TextView, so an ImageView placed under iv_close in this layout
      // fails here with ClassCastException, not the missing-view message.
      TextView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_custom_record_ensure;
      TextView tvCustomRecordEnsure = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomRecordEnsure == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTopText;
      TextView tvTopText = ViewBindings.findChildViewById(rootView, id);
      if (tvTopText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root class fails at this cast.
      return new FragmentCameraBinding((LinearLayout) rootView, bottomBackground, captureButton,
          glsContainer, imgMask, ivClose, tvCustomRecordEnsure, tvTime, tvTopText);
    }
    // The id left by the failed step is turned into its package:type/entry name, for example
    // "<package>:id/tvTime", for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
