/*
 * Holds typed references to the lb_comps_webcore_fragment_webview layout: the FrameLayout root
 * plus ten views, including a ConstraintLayout and the project types OptionMenuView and
 * StatusPlaceholderView. Inflation funnels into bind, which looks up all ten by id in a fixed
 * order. It constructs the holder only when every lookup succeeds. The first null result ends the
 * search and is the one id reported, so fixing a layout may reveal further missing ids one at a
 * time.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ef.webcore.R;
import com.lb.webcore.ui.OptionMenuView;
import com.galvolia.common.view.titleBar.StatusPlaceholderView;

public final class LbCompsWebcoreFragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivContent;

  @NonNull
  public final LinearLayout llTitlebar;

  @NonNull
  public final LinearLayout llWebviewContainer;

  @NonNull
  public final StatusPlaceholderView statusPlaceholderView;

  @NonNull
  public final TextView tvSkipButton;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final OptionMenuView viewOptionMenu;

  private LbCompsWebcoreFragmentWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout constraint, @NonNull ImageView ivBack, @NonNull ImageView ivClose,
      @NonNull ImageView ivContent, @NonNull LinearLayout llTitlebar,
      @NonNull LinearLayout llWebviewContainer,
      @NonNull StatusPlaceholderView statusPlaceholderView, @NonNull TextView tvSkipButton,
      @NonNull TextView tvTitle, @NonNull OptionMenuView viewOptionMenu) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivContent = ivContent;
    this.llTitlebar = llTitlebar;
    this.llWebviewContainer = llWebviewContainer;
    this.statusPlaceholderView = statusPlaceholderView;
    this.tvSkipButton = tvSkipButton;
    this.tvTitle = tvTitle;
    this.viewOptionMenu = viewOptionMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbCompsWebcoreFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbCompsWebcoreFragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets this layout's root rather than parent; with attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.lb_comps_webcore_fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbCompsWebcoreFragmentWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Worked case: if constraint, iv_back and iv_close are found but ivContent is not, the break
    // leaves id at R.id.ivContent. The six later lookups are skipped, and the message names
    // ivContent.
    missingId: {
      id = R.id.constraint;
      // The result is cast to ConstraintLayout on assignment, so a view with this id of another
      // class throws ClassCastException instead of returning null.
      ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
      if (constraint == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // This id is camel case, unlike most others here; the lookup has to use the resource name
      // exactly as declared.
      id = R.id.ivContent;
      ImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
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

      // Also a camel-case id; renaming it in the layout means changing R.id.tvSkipButton here as
      // well.
      id = R.id.tvSkipButton;
      TextView tvSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipButton == null) {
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

      // Every argument is non-null because each null lookup broke out above; the root must be a
      // FrameLayout for this cast.
      return new LbCompsWebcoreFragmentWebviewBinding((FrameLayout) rootView, constraint, ivBack,
          ivClose, ivContent, llTitlebar, llWebviewContainer, statusPlaceholderView, tvSkipButton,
          tvTitle, viewOptionMenu);
    }
    // Reached only through a break, so id is the first view in the lookup order that was not found
    // under the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
