/*
 * Holds typed references to the lb_comps_webcore_activity_webview layout, where the root
 * FrameLayout doubles as the only bound view. inflate creates the root, attaches it only on
 * request, and bind wraps it without searching children.
 */
package com.ef.webcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ef.webcore.R;

public final class LbCompsWebcoreActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  private LbCompsWebcoreActivityWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbCompsWebcoreActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbCompsWebcoreActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the new root because attachToRoot is false; attaching happens below and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.lb_comps_webcore_activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbCompsWebcoreActivityWebviewBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so this check is what stops a null root from being stored in
    // both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootLayout is the root itself, not a child; a root that is not a FrameLayout throws
    // ClassCastException.
    FrameLayout rootLayout = (FrameLayout) rootView;

    return new LbCompsWebcoreActivityWebviewBinding((FrameLayout) rootView, rootLayout);
  }
}
