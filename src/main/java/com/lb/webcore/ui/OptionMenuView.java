/*
 * Title-bar view with up to two page-set menu items and a more button that opens a share sheet.
 * setOptionMenuParams makes the view visible and binds items 0 and 1 to the two icon and title
 * slots; a tap on a slot calls the page through the handler given by setBridgeHandler. The share
 * sheet uses the URL and title last given to setShareInfo and offers copying the link and the
 * system share.
 */
package com.lb.webcore.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ef.webcore.R;
import com.ef.webcore.databinding.LayoutOptionMenuViewBinding;
import com.ef.webcore.databinding.LayoutOptionMenuViewBindingImpl;
import com.galvolia.common.component.share.ShareActionMenuInfo;
import com.galvolia.common.component.share.UshareContentModel;
import com.galvolia.common.component.share.UshareHelperWrapper;
import com.lb.webcore.bean.OptionMenuParams;
import com.lb.webcore.custom.WebViewBridgeHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The title bar's option menu: up to two items from the page, each tap sent back to the page
 * through the bridge as "optionMenu" with the item's index and title, and the "more" button that
 * shares the page.
 */
public class OptionMenuView extends FrameLayout {
    private final LayoutOptionMenuViewBinding binding;
    private WebViewBridgeHandler bridgeHandler;
    private String shareUrl;
    private String shareTitle;

    public OptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching so the binding can be built over the root before it is added.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_option_menu_view, this, false);
        binding = new LayoutOptionMenuViewBindingImpl(null, root);
        addView(root);
        binding.ivMore.setOnClickListener(v -> share());
    }

    public void setBridgeHandler(WebViewBridgeHandler bridgeHandler) {
        this.bridgeHandler = bridgeHandler;
    }

    public void setShareInfo(String url, String title) {
        shareUrl = url;
        shareTitle = title;
    }

    public void setOptionMenuParams(OptionMenuParams params) {
        setVisibility(VISIBLE);
        List<OptionMenuParams.MenuItem> menus = params.getMenus();
        bindItem(menus, 0, binding.ivIcon, binding.tvMenuTitle);
        bindItem(menus, 1, binding.ivIcon2, binding.tvMenuTitle2);
    }

    private void bindItem(List<OptionMenuParams.MenuItem> menus, int index, ImageView icon, TextView title) {
        // A missing list or an index past its end gives no item and hides both views of that slot;
        // e.g. with one item, slot 1 is hidden.
        OptionMenuParams.MenuItem item = menus != null && menus.size() > index ? menus.get(index) : null;
        // Icon and title show independently, each only when its text is non-empty.
        icon.setVisibility(item != null && !TextUtils.isEmpty(item.getIcon()) ? VISIBLE : GONE);
        title.setVisibility(item != null && !TextUtils.isEmpty(item.getTitle()) ? VISIBLE : GONE);
        if (item == null) {
            return;
        }
        title.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getIcon())) {
            Glide.with(this).load(item.getIcon()).into(icon);
        }
        // The listener captures this item and index, so a later setOptionMenuParams replaces it
        // with the new item's.
        OnClickListener click = v -> {
            if (bridgeHandler != null) {
                JSONObject data = new JSONObject();
                data.put("index", index);
                data.put("title", item.getTitle());
                // Sent as e.g. {"index":1,"title":"Help"} with no callback; taps before
                // setBridgeHandler do nothing.
                bridgeHandler.callHandler(WebConstant.HANDLER_OPTION_MENU, data.toJSONString(), null);
            }
        };
        icon.setOnClickListener(click);
        title.setOnClickListener(click);
    }

    /**
     * Tints the "more" button with the given colour.
     */
    public void setMoreImageDrawable(int color) {
        binding.ivMore.setImageTintList(ColorStateList.valueOf(color));
    }

    /**
     * The fields stay null if setShareInfo was never called; the title serves as both title and
     * text.
     */
    private void share() {
        UshareContentModel model = new UshareContentModel();
        model.setUrl(shareUrl);
        model.setShareTitle(shareTitle);
        model.setShareText(shareTitle);
        model.setMenuIdList(Arrays.asList(ShareActionMenuInfo.COPY_URL_ID, ShareActionMenuInfo.SYSTEM_SHARE_ID));
        UshareHelperWrapper.INSTANCE.share(getContext(), model, null);
    }
}
