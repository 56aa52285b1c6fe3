/*
 * Holds typed references to the agentweb_error_page layout: its LinearLayout root and the
 * tv_errorinfo TextView. Both inflate overloads end in bind, which looks up the text view under
 * the root. It either builds the holder or throws a NullPointerException naming the missing id, so
 * an instance that exists never has a null field.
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

public final class AgentwebErrorPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvErrorinfo;

  private AgentwebErrorPageBinding(@NonNull LinearLayout rootView, @NonNull TextView tvErrorinfo) {
    this.rootView = rootView;
    this.tvErrorinfo = tvErrorinfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgentwebErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false because LayoutInflater returns parent instead of the new
    // view when it is true. Parent still supplies layout params, and the next line attaches only
    // when asked. When attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.agentweb_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgentwebErrorPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tv_errorinfo;
      TextView tvErrorinfo = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorinfo == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other view type throws
      // ClassCastException here.
      return new AgentwebErrorPageBinding((LinearLayout) rootView, tvErrorinfo);
    }
    // Reached only through the break, with id holding the failed lookup; getResourceName gives the
    // full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
