/*
 * Holds typed references to the custom_menu layout: its LinearLayout root and two Button views.
 * bind checks btn_screen_long before btn_screenshot and throws on the first one it cannot find. A
 * caller holding an instance can therefore use both buttons without null checks.
 */
package com.ef.webcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ef.webcore.R;

public final class CustomMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnScreenLong;

  @NonNull
  public final Button btnScreenshot;

  private CustomMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnScreenLong,
      @NonNull Button btnScreenshot) {
    this.rootView = rootView;
    this.btnScreenLong = btnScreenLong;
    this.btnScreenshot = btnScreenshot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind receives the menu root itself. With attachToParent
    // true, a null parent would make addView throw.
    View root = inflater.inflate(R.layout.custom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_screen_long;
      Button btnScreenLong = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenLong == null) {
        break missingId;
      }

      // Example: a layout that has btn_screenshot but lacks btn_screen_long fails at the first
      // check, and the message names btn_screen_long; btn_screenshot is never looked up.
      id = R.id.btn_screenshot;
      Button btnScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenshot == null) {
        break missingId;
      }

      // The buttons are stored exactly as found, and the root must be a LinearLayout or the cast
      // throws.
      return new CustomMenuBinding((LinearLayout) rootView, btnScreenLong, btnScreenshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
