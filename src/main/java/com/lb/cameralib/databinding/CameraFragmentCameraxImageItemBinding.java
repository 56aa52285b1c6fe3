/*
 * Typed holder for one camera_fragment_camerax_image_item view: a FrameLayout root holding an
 * ImageView and a RoundAngleImageView. inflate builds the tree from the layout. bind finds both
 * children by id and throws with the resource name of any that is absent, so a returned binding
 * has both child fields non-null.
 */
package com.lb.cameralib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lb.cameralib.R;
import com.lb.cameralib.view.RoundAngleImageView;

public final class CameraFragmentCameraxImageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoundAngleImageView ivIcon;

  private CameraFragmentCameraxImageItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivClose, @NonNull RoundAngleImageView ivIcon) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentCameraxImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentCameraxImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent's layout params apply while bind still gets the
    // item root; the addView below is optional.
    View root = inflater.inflate(R.layout.camera_fragment_camerax_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentCameraxImageItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order, iv_close then iv_icon, and the first one missing is named in
    // the exception; with both absent, the message names iv_close.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      // The result is assigned to RoundAngleImageView, so a view of another class under iv_icon
      // fails with ClassCastException rather than the missing-view message.
      RoundAngleImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The root must be a FrameLayout; another root class fails at this cast.
      return new CameraFragmentCameraxImageItemBinding((FrameLayout) rootView, ivClose, ivIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
