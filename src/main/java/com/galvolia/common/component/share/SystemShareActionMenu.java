/*
 * A share-menu entry that hands a text to the system share helper. The text is the title and a
 * content part joined by a space. The content is the description for text shares and the URL for
 * every other share type.
 */
package com.galvolia.common.component.share;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;

import java.util.Objects;

/**
 * Description: 系统分享Menu
 */
public class SystemShareActionMenu implements IShareActionMenu {

    @Override
    public String getMenuId() {
        return ShareActionMenuInfo.SYSTEM_SHARE_ID;
    }

    @Override
    public String getMenuName() {
        return ShareActionMenuInfo.SYSTEM_SHARE_NAME;
    }

    @Override
    public void onClick(Context mContext, String adType, UshareContentModel ushareContentModel) {
        String title = ushareContentModel.getShareTitle();
        // Only the exact value UshareContentModel.TYPE_SHARE_TEXT selects the description. A null
        // or any other share type, such as "web", selects the URL.
        String content = Objects.equals(ushareContentModel.getShareType(), UshareContentModel.TYPE_SHARE_TEXT) ? ushareContentModel.getDescription() : ushareContentModel.getUrl();
        // A null or empty title becomes "" so the joined text does not begin with the word null.
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        SystemShareHelper.shareText(mContext, title + " " + content, title, content);
    }

    @Override
    public String getMenuIcon() {
        return "umeng_share_system";
    }
}
