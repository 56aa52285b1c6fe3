package com.galvolia.sharelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvolia.common.component.share.IShareActionMenu;
import com.galvolia.common.component.share.UshareContentModel;
import com.galvolia.common.component.share.UshareHelper;
import com.galvolia.common.component.share.UshareHelperWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through the app of the platform asked for (WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, SMS)
 * with a send intent; the listener hears success when that app comes back with RESULT_OK, cancel
 * otherwise, and failure when the app is not installed. Without a platform, the model's menus
 * (copy link, system share) are offered in a list.
 */
public class CommonUShareImpl implements UshareHelper {
    public static final int REQUEST_CODE_SHARE = 0x5a;
    private ShareListener pendingListener;
    private String pendingPlatform;

    @Override
    public void share(Context context, UshareContentModel model, ShareListener shareListener) {
        String platform = model.getShareType();
        if (TextUtils.isEmpty(platform)) {
            showMenus(context, model);
            return;
        }
        String text = join(model.getShareTitle(), model.getDescription(), model.getUrl());
        Intent intent;
        if ("SMS".equals(platform)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            if ("WEIXIN_CIRCLE".equals(platform)) {
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            } else {
                intent.setPackage(packageOf(platform));
            }
        }
        if (intent.resolveActivity(context.getPackageManager()) == null || !(context instanceof Activity)) {
            notify(shareListener, ShareListener.SHARE_STATUS_FAILS, platform, "未安装分享的应用");
            return;
        }
        try {
            pendingListener = shareListener;
            pendingPlatform = platform;
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (ActivityNotFoundException e) {
            pendingListener = null;
            notify(shareListener, ShareListener.SHARE_STATUS_FAILS, platform, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SHARE || pendingListener == null) {
            return;
        }
        ShareListener listener = pendingListener;
        pendingListener = null;
        notify(listener, resultCode == Activity.RESULT_OK ? ShareListener.SHARE_STATUS_SUCCESS
                : ShareListener.SHARE_STATUS_CANCEL, pendingPlatform, "");
    }

    @Override
    public void release(Context context) {
        pendingListener = null;
    }

    private static String packageOf(String platform) {
        switch (platform) {
            case "WEIXIN":
                return "com.tencent.mm";
            case "QQ":
            case "QZONE":
                return "com.tencent.mobileqq";
            case "SINA":
                return "com.sina.weibo";
            default:
                return platform;
        }
    }

    private static void showMenus(Context context, UshareContentModel model) {
        List<IShareActionMenu> menus = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String menuId : model.getMenuIdList()) {
            IShareActionMenu menu = UshareHelperWrapper.INSTANCE.getActionMenu(menuId);
            if (menu != null) {
                menus.add(menu);
                names.add(menu.getMenuName());
            }
        }
        new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), (dialog, which) -> menus.get(which).onClick(context, null, model))
                .show();
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }

    private static void notify(ShareListener listener, int code, String platform, String message) {
        if (listener != null) {
            listener.share(code, platform, message);
        }
    }
}
