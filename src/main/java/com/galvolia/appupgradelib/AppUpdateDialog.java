/*
 * Shows the update prompt and reports the user's choice back to whoever created it. newInstance
 * packs the description, version and strategy into the fragment arguments, and init reads them
 * back, fills the texts and wires both buttons. Confirm goes through a storage permission request
 * before the confirm listener runs, and at that point the buttons are swapped for the download
 * text. onStart makes the dialog non-cancelable and sizes it to most of the screen width.
 */
package com.galvolia.appupgradelib;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.easy.permissions.OnPermissionCallback;
import com.easy.permissions.PermissionHelper;

import java.util.List;

/**
 * App更新弹框
 */
public class AppUpdateDialog extends BaseDialogFragment {
    private static final String PARAM_DESC = "desc";
    private static final String PARAM_UPDATE_STRATEGY = "updateStrategy";
    private static final String PARAM_VERSION = "version";
    private TextView tvDown;

    /**
     * Values go into the arguments bundle rather than fields because fragment arguments are
     * restored when the system re-creates the fragment.
     */
    public static AppUpdateDialog newInstance(String description,String version,String updateStrategy) {
        Bundle args = new Bundle();
        args.putString(PARAM_DESC, description);
        args.putString(PARAM_UPDATE_STRATEGY, updateStrategy);
        args.putString(PARAM_VERSION, version);

        AppUpdateDialog fragment = new AppUpdateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.dialog_app_update;
    }

    @Override
    public void init(View view) {
        // Expects creation through newInstance, since all three values come from the argument keys
        // it sets.
        String desc = getArguments().getString(PARAM_DESC);
        String version = getArguments().getString(PARAM_VERSION);
        String updateStrategy = getArguments().getString(PARAM_UPDATE_STRATEGY);

        TextView btnConfirm = view.findViewById(R.id.btnConfirm);
        TextView btnCancel = view.findViewById(R.id.btnCancel);
        TextView tvContent = view.findViewById(R.id.tvContent);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvDown = view.findViewById(R.id.tvDown);


        tvContent.setText(desc);
        // For example, version "2.1.0" gives the title "V2.1.0版本更新啦!".
        tvTitle.setText("V"+version+"版本更新啦!");
        // Only the exact string "FORCE" hides cancel, leaving confirm as the only way out; any
        // other strategy shows it.
        if (updateStrategy.equals("FORCE")) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (onClickCancel != null) {
                onClickCancel.onClick(v);
            }
        });
        btnConfirm.setOnClickListener(v -> {
            // The download cannot start straight from the tap: the confirm listener is only
            // reached from the permission callback.
            PermissionHelper.requestStoragePermission(getActivity(), new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissionName, boolean isAllGranted) {
                    // If any permission is refused nothing changes, so the buttons stay and the
                    // user can tap confirm again.
                    if (isAllGranted){
                        if (onClickConfirm != null) {
                            // Hiding both buttons keeps a second tap from starting another
                            // download; the dialog then stays open until its owner dismisses it.
                            btnConfirm.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            tvDown.setVisibility(View.VISIBLE);
                            onClickConfirm.onClick(v);
                        }
                    }
                }
            });
        });
    }

    /**
     * Both listeners are read at click time, so a caller may set them after show().
     */
    private View.OnClickListener onClickConfirm;
    private View.OnClickListener onClickCancel;

    public void setOnClickConfirm(View.OnClickListener onClickConfirm) {
        this.onClickConfirm = onClickConfirm;
    }

    public void setOnClickCancel(View.OnClickListener onClickCancel) {
        this.onClickCancel = onClickCancel;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Back presses and outside touches cannot close the dialog under any strategy; only
            // the buttons or the owner can.
            dialog.setCancelable(false); //true:点击外部区域可关闭
            Window window = dialog.getWindow();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // On a screen 1080 px wide the dialog gets (int)(1080 × 0.85) = 918 px, with height
            // following the content.
            window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
