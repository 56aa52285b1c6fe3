/*
 * Once READ_SMS and RECEIVE_SMS are granted, registers an SMSContentObserver on the SMS content
 * provider. Messages from that observer reach the page's callback through a Handler. On Xiaomi
 * devices the first attempt only shows a dialog offering the MIUI permission settings. After the
 * user has confirmed that dialog, later calls show a toast and register the observer. The
 * singleton keeps the latest callback, observer and dialog flag in fields, so replies always go to
 * the newest page callback.
 */
package com.lb.webcore.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.easy.permissions.EasyPermissionInterceptor;
import com.easy.permissions.EasyPermissions;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.sms.MiuiUtils;
import com.galvolia.common.utils.sms.SMSContentObserver;

public class GetSmsCodeBridgeHandler extends BridgeHandler {
    private CallBackFunction mFunction;
    private boolean isShow = false;
    private SMSContentObserver smsContentObserver;
    public static final GetSmsCodeBridgeHandler INSTANCE = new GetSmsCodeBridgeHandler();
    private GetSmsCodeBridgeHandler(){}
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {
        // Any observer still registered will now reply to this callback.
        mFunction = function;
        // One observer at a time: the one an earlier call left is replaced.
        if (smsContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsContentObserver);
        }
            EasyPermissions.with(context).permission(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}).interceptor(new EasyPermissionInterceptor()).request((permissionList, allGranted) -> {
                if (allGranted) {
                    if (context != null){
                        if (!RomUtils.isXiaomi())// 判断是否为小米
                        {
                            // The context is cast to Activity here and for the settings screen, so
                            // callers must pass an Activity.
                            smsContentObserver = new SMSContentObserver((Activity) context, handler);
                            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
                        } else {
                            if (!isShow) {
                                new android.app.AlertDialog.Builder(context)
                                        .setTitle("提示").setMessage("检测到未授权短信权限，是否前去设置")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if(dialogInterface!=null){
                                                    dialogInterface.dismiss() ;
                                                }
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if(dialogInterface!=null){
                                                    dialogInterface.dismiss() ;
                                                }
                                                // Set only on confirm, so choosing cancel shows the
                                                // dialog again on the next call.
                                                isShow = true;
                                                MiuiUtils.goPermissionSettings((Activity) context);
                                            }
                                        })
                                        .create().show();
                            } else {
                                ToastUtils.showShort("请手动检测短信权限是否开启，如开启，请忽略此信息");
                                smsContentObserver = new SMSContentObserver((Activity) context, handler);
                                context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
                            }

                        }
                    }
                }
            });

        return true;
    }

    /**
     * Created together with INSTANCE, and the no-argument Handler binds to the looper of the
     * thread that first loads this class. Whatever text the observer places in msg.obj is sent to
     * the page as success data.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mFunction.onCallBack(successResponse(msg.obj.toString()));
        }
    };
}
