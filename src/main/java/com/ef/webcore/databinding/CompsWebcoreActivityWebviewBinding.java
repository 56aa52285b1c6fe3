/*
 * Holds typed references to the comps_webcore_activity_webview layout, whose root FrameLayout is
 * also its only bound view. inflate creates the root, optionally attaches it, and hands it to
 * bind, which does no child lookups and simply wraps the root.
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

public final class CompsWebcoreActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  private CompsWebcoreActivityWebviewBinding(@NonNull FrameLayout rootView,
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
  public static CompsWebcoreActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompsWebcoreActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the return value is the new root and not parent; the optional addView
    // that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.comps_webcore_activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompsWebcoreActivityWebviewBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts below, since casting null succeeds, and
    // would be stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootLayout and rootView end up as the same object; a root that is not a FrameLayout throws
    // ClassCastException here.
    FrameLayout rootLayout = (FrameLayout) rootView;

    return new CompsWebcoreActivityWebviewBinding((FrameLayout) rootView, rootLayout);
  }
}
