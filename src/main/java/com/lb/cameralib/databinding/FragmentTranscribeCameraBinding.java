/*
 * Holds direct references to the views of the fragment_transcribe_camera layout, whose root is a
 * LinearLayout. The inflate overloads build the view tree from that layout and pass its root to
 * bind. bind finds each required child by ID and creates the object through the private
 * constructor, and throws instead of returning a partly filled binding when a child is absent.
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

public final class FragmentTranscribeCameraBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomBackground;

  @NonNull
  public final FrameLayout glsContainer;

  @NonNull
  public final ImageView imgMask;

  @NonNull
  public final TextView ivClose;

  @NonNull
  public final ImageView ivCustomRecordSwitch;

  @NonNull
  public final ImageView ivRecordButton;

  @NonNull
  public final TextView tvCustomRecordEnsure;

  @NonNull
  public final TextView tvTime;

  /**
   * Private so that instances come only from bind, once every view has been found non-null.
   */
  private FragmentTranscribeCameraBinding(@NonNull LinearLayout rootView,
      @NonNull View bottomBackground, @NonNull FrameLayout glsContainer,
      @NonNull ImageView imgMask, @NonNull TextView ivClose,
      @NonNull ImageView ivCustomRecordSwitch, @NonNull ImageView ivRecordButton,
      @NonNull TextView tvCustomRecordEnsure, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.glsContainer = glsContainer;
    this.imgMask = imgMask;
    this.ivClose = ivClose;
    this.ivCustomRecordSwitch = ivCustomRecordSwitch;
    this.ivRecordButton = ivRecordButton;
    this.tvCustomRecordEnsure = tvCustomRecordEnsure;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTranscribeCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTranscribeCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards means inflate returns the
    // layout root rather than the parent; when attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_transcribe_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTranscribeCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so the break leaves id naming exactly the
    // view that was missing; with no imgMask in the tree, for example, the message ends with the
    // resource name of R.id.imgMask.
    missingId: {
      id = R.id.bottomBackground;
      View bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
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
      TextView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_custom_record_switch;
      ImageView ivCustomRecordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomRecordSwitch == null) {
        break missingId;
      }

      id = R.id.iv_record_button;
      ImageView ivRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordButton == null) {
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

      // The cast assumes the root is a LinearLayout; any other root passed to bind throws
      // ClassCastException here.
      return new FragmentTranscribeCameraBinding((LinearLayout) rootView, bottomBackground,
          glsContainer, imgMask, ivClose, ivCustomRecordSwitch, ivRecordButton,
          tvCustomRecordEnsure, tvTime);
    }
    // Reached only through a break, so id holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
