/*
 * Typed holder for camera_item_photo_custom_layout, whose FrameLayout root doubles as
 * customizeDecor and contains a TextView and a ProgressBar found by id. bind takes customizeDecor
 * straight from the root without a lookup. It then resolves exText and loadingView in that order,
 * throwing with the resource name of the first one missing.
 */
package com.lb.cameralib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lb.cameralib.R;

public final class CameraItemPhotoCustomLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout customizeDecor;

  @NonNull
  public final TextView exText;

  @NonNull
  public final ProgressBar loadingView;

  private CameraItemPhotoCustomLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout customizeDecor, @NonNull TextView exText,
      @NonNull ProgressBar loadingView) {
    this.rootView = rootView;
    this.customizeDecor = customizeDecor;
    this.exText = exText;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraItemPhotoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraItemPhotoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only; attaching is done after inflation when
    // requested.
    View root = inflater.inflate(R.layout.camera_item_photo_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraItemPhotoCustomLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root itself is taken before any lookup, so it can never be the missing view, and the
      // first id that can reach the message is exText.
      FrameLayout customizeDecor = (FrameLayout) rootView;

      id = R.id.exText;
      TextView exText = ViewBindings.findChildViewById(rootView, id);
      if (exText == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // Checked only after exText is found; with both views absent, the message names exText.
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The root and customizeDecor are the same FrameLayout instance, so both getRoot and
      // customizeDecor return one view.
      return new CameraItemPhotoCustomLayoutBinding((FrameLayout) rootView, customizeDecor, exText,
          loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
