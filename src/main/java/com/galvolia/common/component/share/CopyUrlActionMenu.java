/*
 * A share-menu entry that copies the model's URL to the clipboard and confirms with a toast; when
 * the URL is null or empty it shows a different toast and copies nothing. Its id and display name
 * come from ShareActionMenuInfo.
 */
package com.galvolia.common.component.share;

import android.content.Context;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * Description: 复制链接
 */
public class CopyUrlActionMenu implements IShareActionMenu {

    @Override
    public String getMenuId() {
        return ShareActionMenuInfo.COPY_URL_ID;
    }

    @Override
    public String getMenuName() {
        return ShareActionMenuInfo.COPY_URL_NAME;
    }

    @Override
    public void onClick(Context mContext, String adType, UshareContentModel ushareContentModel) {
        if (!StringUtils.isEmpty(ushareContentModel.getUrl())) {
            ClipboardUtils.copyText(ushareContentModel.getUrl());
            ToastUtils.showShort("已复制到剪切板");
        } else {
            ToastUtils.showShort("分享链接为空");
        }
    }

    @Override
    public String getMenuIcon() {
        return "umeng_share_copy_url";
    }
}
