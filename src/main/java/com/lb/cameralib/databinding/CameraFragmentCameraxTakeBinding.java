/*
 * Typed holder for the camera_fragment_camerax_take screen, a FrameLayout root with eleven bound
 * children. They are a CameraX PreviewView, a CameraTakeView, a CameraxFocusImageView, a
 * ConstraintLayout, a RecyclerView, a RoundImageView, two image views and three TextViews. inflate
 * builds the tree, and bind resolves each child by id in a fixed order. It throws with the
 * resource name of the first one absent, so each child field of a returned binding is non-null.
 * Callers reach the views through the public final fields.
 */
package com.lb.cameralib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lb.cameralib.R;
import com.lb.cameralib.view.CameraTakeView;
import com.lb.cameralib.view.CameraxFocusImageView;
import com.lb.cameralib.view.RoundImageView;

public final class CameraFragmentCameraxTakeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound as the custom CameraTakeView, so the layout must declare that class under capture_button
   * or bind fails on the cast.
   */
  @NonNull
  public final CameraTakeView captureButton;

  @NonNull
  public final ConstraintLayout clBottomMenu;

  @NonNull
  public final CameraxFocusImageView focusView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoundImageView ivPhoto;

  @NonNull
  public final AppCompatImageView ivSwitch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvFlash;

  @NonNull
  public final TextView tvTakeHint;

  /**
   * The CameraX preview surface; its lookup is last, so reaching the constructor means all eleven
   * views were found.
   */
  @NonNull
  public final PreviewView viewFinder;

  private CameraFragmentCameraxTakeBinding(@NonNull FrameLayout rootView,
      @NonNull CameraTakeView captureButton, @NonNull ConstraintLayout clBottomMenu,
      @NonNull CameraxFocusImageView focusView, @NonNull ImageView ivClose,
      @NonNull RoundImageView ivPhoto, @NonNull AppCompatImageView ivSwitch,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvDone, @NonNull TextView tvFlash,
      @NonNull TextView tvTakeHint, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.clBottomMenu = clBottomMenu;
    this.focusView = focusView;
    this.ivClose = ivClose;
    this.ivPhoto = ivPhoto;
    this.ivSwitch = ivSwitch;
    this.recyclerView = recyclerView;
    this.tvDone = tvDone;
    this.tvFlash = tvFlash;
    this.tvTakeHint = tvTakeHint;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentCameraxTakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentCameraxTakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; the optional addView below attaches the root.
    View root = inflater.inflate(R.layout.camera_fragment_camerax_take, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentCameraxTakeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Ids are checked in field-declaration order, capture_button first and view_finder last. For
    // example, if only tv_flash and view_finder were absent, the message would name tv_flash.
    missingId: {
      id = R.id.capture_button;
      CameraTakeView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.cl_bottom_menu;
      ConstraintLayout clBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (clBottomMenu == null) {
        break missingId;
      }

      id = R.id.focus_view;
      // A view of another class under focus_view throws ClassCastException here instead of the
      // missing-view message.
      CameraxFocusImageView focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      RoundImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      // Typed as AppCompatImageView, which is narrower than the plain ImageView used for iv_close
      // above.
      AppCompatImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_done;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tv_flash;
      TextView tvFlash = ViewBindings.findChildViewById(rootView, id);
      if (tvFlash == null) {
        break missingId;
      }

      id = R.id.tv_take_hint;
      TextView tvTakeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTakeHint == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root class fails at this cast.
      return new CameraFragmentCameraxTakeBinding((FrameLayout) rootView, captureButton,
          clBottomMenu, focusView, ivClose, ivPhoto, ivSwitch, recyclerView, tvDone, tvFlash,
          tvTakeHint, viewFinder);
    }
    // getResourceName yields package:type/entry, for example "<package>:id/tv_flash", so the
    // message names the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
