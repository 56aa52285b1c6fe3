/*
 * Opens a camera activity that may not be packaged with the app, reaching it only through
 * reflection on the context class loader. customCameraExist reports whether that activity class
 * can be loaded. openCustomCameraActivity registers the result callback on that class before
 * starting it with a capture mode and a request code.
 */
package com.lb.webcore.filechooser;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.Method;

/**
 *  自定义相机类不一定存在于当前包中，只能通过反射调用
 */
public class AndroidXCameraWrapper {

    public static final int CAMERAX_TAKE_PIC = 0;
    public static final int CAMERAX_VIDEO_RECORD = 1;
    public static final int CAMERAX_PIC_VIDEO = 2;

    public AndroidXCameraWrapper(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;
    private MultiChooseCallback multiChooseCallback;

    /**
     * Both targets are invoked as static methods with a null receiver. The callback is set before
     * the start call, and any lookup or invocation failure is thrown to the caller.
     */
    public void openCustomCameraActivity(int requestCode,int captureMode, MultiChooseCallback mutiChooseHandler) throws Exception {
        this.multiChooseCallback = mutiChooseHandler;

        Class<?> CameraxTakeActivity = Thread.currentThread().getContextClassLoader().loadClass("com.lb.cameralib.CameraxTakeActivity");
        Method setMultiChooseCallback = CameraxTakeActivity.getMethod("setMultiChooseCallback", MultiChooseCallback.class);
        setMultiChooseCallback.invoke(null, mutiChooseHandler);
        Method startWithoutResult = CameraxTakeActivity.getMethod("startWithoutResult", Activity.class, int.class, int.class);
        startWithoutResult.invoke(null, activity, captureMode, requestCode);
    }

    public boolean customCameraExist() {
        try {
            Thread.currentThread().getContextClassLoader().loadClass("com.lb.cameralib.CameraxTakeActivity");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.w("自定义相机不存在");
            return false;
        }
    }
}
