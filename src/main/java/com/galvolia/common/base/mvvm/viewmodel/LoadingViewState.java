/*
 * Holds whether a loading indicator should show and which message it carries. Instances are built
 * only through the static show and dismiss factories. The message is resolved when asked for: a
 * string resource id wins, then an explicit string, then the common please-wait text.
 */
package com.galvolia.common.base.mvvm.viewmodel;

import androidx.annotation.StringRes;

import com.galvolia.common.R;
import com.galvolia.common.utils.ResStringUtil;

public class LoadingViewState {

    private boolean shouldShow;
    private String loadingMessage;
    /**
     * Zero, the int default, means no resource id was given.
     */
    private int loadingMessageId;

    public static LoadingViewState show() {
        return new LoadingViewState(true);
    }

    public static LoadingViewState show(String loadingMessage) {
        return new LoadingViewState(true, loadingMessage);
    }

    public static LoadingViewState show(@StringRes int loadingMessageId) {
        return new LoadingViewState(true, loadingMessageId);
    }

    public static LoadingViewState dismiss() {
        return new LoadingViewState(false);
    }

    private LoadingViewState(boolean shouldShow, String loadingMessage) {
        this.shouldShow = shouldShow;
        this.loadingMessage = loadingMessage;
    }

    private LoadingViewState(boolean shouldShow, @StringRes int loadingMessageId) {
        this.shouldShow = shouldShow;
        this.loadingMessageId = loadingMessageId;
    }

    private LoadingViewState(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public String getLoadingMessage() {
        if (loadingMessageId != 0) {
            // The resource is looked up again on every call and is not cached.
            return ResStringUtil.getString(loadingMessageId);
        }
        // A null message, from show(), dismiss() or show(null), falls back to the default text,
        // which is stored in loadingMessage on the first call and reused after that.
        if (loadingMessage == null) {
            loadingMessage = ResStringUtil.getString(R.string.common_text_please_wait);
        }
        return loadingMessage;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }
}
