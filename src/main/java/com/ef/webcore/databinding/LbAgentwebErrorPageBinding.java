/*
 * Holds typed references to the lb_agentweb_error_page layout: a LinearLayout root and three
 * TextViews. Both inflate overloads end in bind, which looks up tv_errorinfo, tv_provider and
 * tv_system_error in that order. An instance is created only when all three are found; otherwise a
 * NullPointerException names the first id that failed.
 */
package com.ef.webcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ef.webcore.R;

public final class LbAgentwebErrorPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvErrorinfo;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final TextView tvSystemError;

  private LbAgentwebErrorPageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvErrorinfo, @NonNull TextView tvProvider, @NonNull TextView tvSystemError) {
    this.rootView = rootView;
    this.tvErrorinfo = tvErrorinfo;
    this.tvProvider = tvProvider;
    this.tvSystemError = tvSystemError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LbAgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LbAgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root for bind, while parent still supplies
    // layout params; the manual addView needs a non-null parent.
    View root = inflater.inflate(R.layout.lb_agentweb_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LbAgentwebErrorPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tv_errorinfo;
      TextView tvErrorinfo = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorinfo == null) {
        break missingId;
      }

      // Example: with tv_errorinfo present and tv_provider missing, id stays at R.id.tv_provider
      // when the break fires, and tv_system_error is never checked.
      id = R.id.tv_provider;
      TextView tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tv_system_error;
      TextView tvSystemError = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemError == null) {
        break missingId;
      }

      // The three views are stored as found; a root that is not a LinearLayout throws
      // ClassCastException in this cast.
      return new LbAgentwebErrorPageBinding((LinearLayout) rootView, tvErrorinfo, tvProvider,
          tvSystemError);
    }
    // id can only be one of the three lookups above, namely the first one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
