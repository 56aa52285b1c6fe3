/*
 * Holds typed references to the comps_webcore_fragment_webview layout: the FrameLayout root plus
 * seven views, two of them the project types OptionMenuView and StatusPlaceholderView. Inflation
 * funnels into bind, which looks up each view by id in a fixed order and constructs the holder
 * only when all seven are found. The first lookup that returns null stops the search, so the
 * exception names only that id even when later views are missing too.
 */
package com.ef.webcore.databinding;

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

import com.ef.webcore.R;
import com.lb.webcore.ui.OptionMenuView;
import com.galvolia.common.view.titleBar.StatusPlaceholderView;

public final class CompsWebcoreFragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llTitlebar;

  @NonNull
  public final LinearLayout llWebviewContainer;

  @NonNull
  public final StatusPlaceholderView statusPlaceholderView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final OptionMenuView viewOptionMenu;

  private CompsWebcoreFragmentWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivBack, @NonNull ImageView ivClose, @NonNull LinearLayout llTitlebar,
      @NonNull LinearLayout llWebviewContainer,
      @NonNull StatusPlaceholderView statusPlaceholderView, @NonNull TextView tvTitle,
      @NonNull OptionMenuView viewOptionMenu) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.llTitlebar = llTitlebar;
    this.llWebviewContainer = llWebviewContainer;
    this.statusPlaceholderView = statusPlaceholderView;
    this.tvTitle = tvTitle;
    this.viewOptionMenu = viewOptionMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompsWebcoreFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompsWebcoreFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned value as the inflated root, which bind needs; attaching is
    // a separate step that requires parent to be non-null.
    View root = inflater.inflate(R.layout.comps_webcore_fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompsWebcoreFragmentWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Worked case: if iv_back and iv_close are found but ll_titlebar is not, id is left at
    // R.id.ll_titlebar when the break fires. The remaining four lookups never run, and the message
    // names ll_titlebar.
    missingId: {
      id = R.id.iv_back;
      // findChildViewById returns null when no view with this id exists under the root. Its
      // generic result is cast to the declared type on assignment, so a view of another class
      // carrying this id throws ClassCastException instead.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_titlebar;
      LinearLayout llTitlebar = ViewBindings.findChildViewById(rootView, id);
      if (llTitlebar == null) {
        break missingId;
      }

      id = R.id.ll_webview_container;
      LinearLayout llWebviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (llWebviewContainer == null) {
        break missingId;
      }

      id = R.id.status_placeholderView;
      StatusPlaceholderView statusPlaceholderView = ViewBindings.findChildViewById(rootView, id);
      if (statusPlaceholderView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_option_menu;
      OptionMenuView viewOptionMenu = ViewBindings.findChildViewById(rootView, id);
      if (viewOptionMenu == null) {
        break missingId;
      }

      // Every argument is non-null here because any null lookup broke out above; the root cast
      // still assumes the layout root is a FrameLayout.
      return new CompsWebcoreFragmentWebviewBinding((FrameLayout) rootView, ivBack, ivClose,
          llTitlebar, llWebviewContainer, statusPlaceholderView, tvTitle, viewOptionMenu);
    }
    // Only the break path reaches this line, so id is always the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
