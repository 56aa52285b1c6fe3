/*
 * Sharing contract: share a model and report the result through ShareListener, forward activity
 * results, and release resources. UshareHelperWrapper implements it by delegating to an
 * implementation it loads by reflection.
 */
package com.galvolia.common.component.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Description: Ushare分享帮助，普通分享
 * <L>private UshareHelper ushareHelper = UshareHelperWrapper.INSTANCE;</L>
 */
public interface UshareHelper {
    /**
     * 分享
     */
    void share(Context context, UshareContentModel model, ShareListener shareListener);

    /**
     * Lets the implementation receive results of activities it started.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    interface ShareListener {

        /**
         * Status values passed as code to ShareListener.share.
         */
        int SHARE_STATUS_SUCCESS = 1;
        int SHARE_STATUS_FAILS = 2;
        int SHARE_STATUS_CANCEL = 3;

        void share(int code, String platform, String message);
    }

    /**
     * Frees whatever the implementation holds for the given context.
     */
    void release(Context context);
}
