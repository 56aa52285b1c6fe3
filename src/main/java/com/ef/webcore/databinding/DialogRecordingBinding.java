/*
 * Holds typed references to the dialog_recording layout: a LinearLayout root, two TextViews and a
 * ProgressBar. Inflation leads to bind, which looks up tv_status, tv_timer and wave_progress in
 * that order. It returns a holder only when all three exist and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.ef.webcore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ef.webcore.R;

public final class DialogRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final ProgressBar waveProgress;

  private DialogRecordingBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStatus,
      @NonNull TextView tvTimer, @NonNull ProgressBar waveProgress) {
    this.rootView = rootView;
    this.tvStatus = tvStatus;
    this.tvTimer = tvTimer;
    this.waveProgress = waveProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the result is this layout's root; parent, when given, still
    // shapes its layout params, and addView needs it to be non-null.
    View root = inflater.inflate(R.layout.dialog_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Example: if tv_status is found but tv_timer is missing, the break leaves id at
      // R.id.tv_timer. wave_progress is not looked up, and the message names tv_timer.
      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.wave_progress;
      // The lookup result is cast to ProgressBar on assignment; a view with this id of another
      // class throws ClassCastException rather than returning null.
      ProgressBar waveProgress = ViewBindings.findChildViewById(rootView, id);
      if (waveProgress == null) {
        break missingId;
      }

      return new DialogRecordingBinding((LinearLayout) rootView, tvStatus, tvTimer, waveProgress);
    }
    // The label and this local share the name missingId, which Java allows because labels and
    // variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
