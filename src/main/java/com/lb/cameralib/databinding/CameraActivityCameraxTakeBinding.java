/*
 * Typed holder for camera_activity_camerax_take, whose root FrameLayout is itself the flContent
 * view. bind does no child lookup and returns both fields pointing at the same object.
 */
package com.lb.cameralib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lb.cameralib.R;

public final class CameraActivityCameraxTakeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  private CameraActivityCameraxTakeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flContent) {
    this.rootView = rootView;
    this.flContent = flContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraActivityCameraxTakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraActivityCameraxTakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; attaching happens below when requested.
    View root = inflater.inflate(R.layout.camera_activity_camerax_take, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraActivityCameraxTakeBinding bind(@NonNull View rootView) {
    // Stops a null root before the casts, which would otherwise let null through into both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child search is done: flContent and getRoot return the very same FrameLayout, so a change
    // made through either affects one view.
    FrameLayout flContent = (FrameLayout) rootView;

    return new CameraActivityCameraxTakeBinding((FrameLayout) rootView, flContent);
  }
}
