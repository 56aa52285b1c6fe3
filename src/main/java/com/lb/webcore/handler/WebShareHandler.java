/*
 * Reads a share request from the page, builds a UshareContentModel and passes it to
 * UshareHelperWrapper. The share outcome reaches the page later, through the listener, not through
 * the return value. Parse or build failures are caught and sent straight back as a fail response.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.component.share.UshareContentModel;
import com.galvolia.common.component.share.UshareHelper;
import com.galvolia.common.component.share.UshareHelperWrapper;
import com.blankj.utilcode.util.LogUtils;

import java.util.List;

/**
 * {
 * "method": "share",
 * "bridgeCallId": 2,
 * "data": {
 * "shareData": {
 * "type": "WEIXIN",     //WEIXIN,WEIXIN_CIRCLE,QQ,SINA,QZONE,SMS等
 * "url": "分享链接",
 * "title": "分享标题",
 * "content": "分享内容",
 * "thumbs": "缩略图地址",
 * "pictures": ["图片1", "图片2"],
 * "menuIds": ["item1", "item2"]  //指定分享面板
 * }
 * }
 * <p> 分享参数
 * <p> code=1 成功，code=2 失败，code=3取消
 */
public class WebShareHandler extends ChainBridgeHandler {
    private static WebShareHandler sWebShareHandler = new WebShareHandler();

    public static WebShareHandler getInstance() {
        return sWebShareHandler;
    }

    @Override
    public boolean handlerJsMessage(Context context, WebView webView, String method,
                                    String data, CallBackFunction callBackFunction) {
        try {
            // data must contain shareData at its top level. If it is missing, shareDataJson is
            // null, the next line throws, and the catch reports the error.
            JSONObject shareJson = JSONObject.parseObject(data);
            JSONObject shareDataJson = shareJson.getJSONObject("shareData");
            String type = shareDataJson.getString("type");
            String url = shareDataJson.getString("url");
            String title = shareDataJson.getString("title");
            String contentJson = shareDataJson.getString("content");
            String thumbJson = shareDataJson.getString("thumbs");
            List<String> pictures = null;
            JSONArray picturesJson = shareDataJson.getJSONArray("pictures");
            if (picturesJson != null) {
                pictures = picturesJson.toJavaList(String.class);
            }

            // menuIds is optional. When it is absent, the model gets a null menu list.
            JSONArray menuIdsJson = shareDataJson.getJSONArray("menuIds");
            List<String> menuIds = null;
            if (menuIdsJson != null) {
                menuIds = menuIdsJson.toJavaList(String.class);
            }
            // content becomes the description, and thumbs is always passed with type THUMB_URL,
            // whatever its value.
            UshareContentModel model = UshareContentModel.UshareContentModelBuilder
                    .anUshareContentModel()
                    .withShareType(type)
                    .withShareTitle(title)
                    .withThumbPathOrUrl(thumbJson)
                    .withThumbType(UshareContentModel.THUMB_URL)
                    .withUrl(url)
                    .withDescription(contentJson)
                    .withMenuIdList(menuIds)
                    .build();
            UshareHelperWrapper.INSTANCE.share(context, model, new UshareHelper.ShareListener() {
                @Override
                public void share(int action, String shareType, String msg) {
                    LogUtils.e(action, shareType, msg);
                    // Maps the action codes. For example, action 2 with msg "x" gives
                    // errorResponse("分享失败;x"). Any code other than 1, 2 or 3 sends no callback at
                    // all.
                    if (action == 1) {
                        callBackFunction.onCallBack(successResponse("分享成功"));
                    } else if (action == 2) {
                        callBackFunction.onCallBack(errorResponse("分享失败;" + msg));
                    } else if (action == 3) {
                        callBackFunction.onCallBack(errorResponse("分享取消"));
                    }
                }
            });
            // true only means the share was started; its result arrives later through the
            // listener.
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // The page receives the exception message as a fail response.
            callBackFunction.onCallBack(errorResponse(throwable.getMessage()));
            return false;
        }
    }


}
