/*
 * Declares the data-binding holder for layout_option_menu_view with six public view fields. The
 * class is abstract, and its static factories delegate to ViewDataBinding, which inflates or wraps
 * the layout and returns a concrete binding. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() into the deprecated overloads that take the component as
 * Object, so each entry point has a single working path.
 */
package com.ef.webcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ef.webcore.R;

public abstract class LayoutOptionMenuViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIcon2;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final FrameLayout rlOptionMenu;

  @NonNull
  public final TextView tvMenuTitle;

  @NonNull
  public final TextView tvMenuTitle2;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields the subclass
   * tracks; the view arguments are stored as given, with no null checks here.
   */
  protected LayoutOptionMenuViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, ImageView ivIcon2, ImageView ivMore, FrameLayout rlOptionMenu,
      TextView tvMenuTitle, TextView tvMenuTitle2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.ivIcon2 = ivIcon2;
    this.ivMore = ivMore;
    this.rlOptionMenu = rlOptionMenu;
    this.tvMenuTitle = tvMenuTitle;
    this.tvMenuTitle2 = tvMenuTitle2;
  }

  @NonNull
  public static LayoutOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is read at each call, so one set later through DataBindingUtil applies
    // to later inflations.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**The component is passed as Object and may be null; it is cast internally
   * to a DataBindingComponent.*/
  @Deprecated
  @NonNull
  public static LayoutOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id with the given parent and attach flag, then binds the
    // result; the explicit type argument lets it return this type without a cast.
    return ViewDataBinding.<LayoutOptionMenuViewBinding>inflateInternal(inflater, R.layout.layout_option_menu_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**The component is passed as Object and may be null; it is cast internally
   * to a DataBindingComponent.*/
  @Deprecated
  @NonNull
  public static LayoutOptionMenuViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path as the four-argument form with no parent and no attaching, so the returned
    // binding's root is detached.
    return ViewDataBinding.<LayoutOptionMenuViewBinding>inflateInternal(inflater, R.layout.layout_option_menu_view, null, false, component);
  }

  public static LayoutOptionMenuViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**The component is passed as Object and may be null; it is cast internally
   * to a DataBindingComponent.*/
  @Deprecated
  public static LayoutOptionMenuViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The protected ViewDataBinding.bind takes the component first and the layout id last. The
    // layout id selects which binding is produced for the view, and the cast relies on that being
    // this type.
    return (LayoutOptionMenuViewBinding)bind(component, view, R.layout.layout_option_menu_view);
  }
}
