/*
 * Contract for one share-menu entry: its id, display name, icon name and click action.
 */
package com.galvolia.common.component.share;

import android.content.Context;

public interface IShareActionMenu {
    String getMenuId();

    String getMenuName();

    void onClick(Context mContext, String adType, UshareContentModel ushareContentModel);

    String getMenuIcon();
}
