/*
 * Shows one app-wide loading tip dialog on the topmost Activity, and also offers an instance API
 * bound to a given Activity. The static show closes any visible global dialog, builds a new
 * instance on the top Activity and keeps it in a static field. The dismiss listener clears that
 * field, and dismiss and isShow read it. Each showLoading call replaces the earlier dialog with a
 * new one built from a reused builder.
 */
package com.galvolia.common.view.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.galvolia.common.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.common.view.tips.EFTipDialog;

public class GlobalLoadingDialog {

    private static GlobalLoadingDialog globalLoadingDialog;
    protected boolean cancelable = true;
    protected Activity context;
    protected String message;
    private EFTipDialog tipDialog;

    private EFTipDialog.Builder tipDialogBuilder;

    public GlobalLoadingDialog(Activity activity) {
        context = activity;
        tipDialogBuilder = new EFTipDialog.Builder(context)
                .setIconType(EFTipDialog.Builder.ICON_TYPE_LOADING);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    public void showLoading(String msg) {
        // A null or empty message falls back to the default loading text.
        if (TextUtils.isEmpty(msg)) {
            msg = ResStringUtil.getString(R.string.common_text_loading);
        }
        // Closes the earlier dialog before the field is overwritten, so it is not left on screen
        // with no reference.
        if (tipDialog != null && tipDialog.isShowing()) tipDialog.dismiss();
        tipDialog = tipDialogBuilder.setTipWord(msg).create();
        // The dialog is always created, so getDialog is non-null after any showLoading call; only
        // show is skipped for a gone Activity.
        if (context != null && !context.isDestroyed() && !context.isFinishing()) tipDialog.show();
    }

    public void dismissLoading() {
        if (context == null) return;
        if (tipDialog != null && tipDialog.isShowing()) {
            // Dismiss is skipped once the Activity is destroyed, since its window is gone; a
            // finishing Activity still has it and the dialog must close before it goes.
            if (!context.isDestroyed()) tipDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (tipDialog == null) return false;
        return tipDialog.isShowing();
    }

    public Dialog getDialog() {
        return tipDialog;
    }


    public static void show(String msg) {
        dismiss();
        final GlobalLoadingDialog current = new GlobalLoadingDialog(ActivityUtils.getTopActivity());
        globalLoadingDialog = current;
        globalLoadingDialog.showLoading(msg);
        // Relies on showLoading having just set the dialog, so getDialog cannot be null here.
        globalLoadingDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss callback arrives asynchronously; only clear if no newer dialog replaced this one
                if (globalLoadingDialog == current) {
                    globalLoadingDialog = null;
                }
            }
        });
    }

    public static void dismiss() {
        // A dialog that was never shown is left in the field untouched.
        if (globalLoadingDialog != null && globalLoadingDialog.isShowing()) {
            globalLoadingDialog.dismissLoading();
        }
    }

    public static boolean isShow() {
        return globalLoadingDialog != null && globalLoadingDialog.isShowing();
    }


}
