/*
 * Wraps the location SDK in a lazily created, lock-guarded singleton offering a one-shot fix and a
 * repeating fix every ten seconds. Each request builds a new LocationClient from the given
 * context, registers a listener, applies options and starts it. The one-shot listener stops its
 * client and always passes the BDLocation on, using isLocationSuccess only to decide whether to
 * log an error. The continuous path keeps its client in the one shared field, so a new request
 * stops the old one. It forwards only fixes that carry an address and rebuilds itself when an
 * address is missing.
 */
package com.lb.webcore.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 单例模式
 */
public class BaiDuUtils {
    private static BaiDuUtils instance;
    private LocationClient continuousClient;

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls share one
     * instance; every later call still takes the lock.
     */
    public static BaiDuUtils getsInstance() {
        synchronized (BaiDuUtils.class) {
            if (instance == null) {
                instance = new BaiDuUtils();
            }
            return instance;
        }
    }
    /**
     * Each call makes its own client that is not kept in a field. The callback receives the
     * location whether or not it passed the checks, so callers must judge it themselves.
     */
    public void initOnceSite(OnceSiteCallBack mCallBack, Context context) {
        try {
            // Consent is declared before the client is constructed, here and in
            // initContinuousSite.
            LocationClient.setAgreePrivacy(true);
            //声明LocationClient类
            LocationClient locClientOne = new LocationClient(context);
            locClientOne.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    String addrStr = location.getAddrStr();   // 地址信息
                    int locType = location.getLocType();      // 定位类型

                    Log.e("查看位置获取到的信息", "地址：" + addrStr + ", 定位类型: " + locType);

                    // 严格判断定位是否成功
                    if (isLocationSuccess(location)) {
                        // The client is stopped in both branches before the callback, so one fix
                        // ends the request.
                        locClientOne.stop();
                        mCallBack.onBDLocation(location);
                    } else {
                        // 记录错误信息
                        Log.e("定位失败", "错误码: " + locType + ", 错误信息: " + getLocationErrorMsg(locType));
                        // 停止当前定位
                        locClientOne.stop();
                        // Failed fixes still reach the caller here, whereas the continuous path
                        // retries instead.
                        mCallBack.onBDLocation(location); // 返回原始位置数据
                    }
                }
            });
            LocationClientOption mOption = new LocationClientOption();
            // 设置定位模式
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置单次定位
            mOption.setOnceLocation(true);
            // 设置地址信息
            mOption.setIsNeedAddress(true);
            // 设置是否返回定位语义化信息
            mOption.setIsNeedLocationDescribe(true);
            // 设置超时时间
            mOption.setTimeOut(10000);
            // 绑定option
            locClientOne.setLocOption(mOption);
            // Setup errors are printed and sent to the crash reporter; this method never calls the
            // callback itself.
            locClientOne.start();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public interface OnceSiteCallBack {
        void onBDLocation(BDLocation location);
    }

    private static final double ZERO_DOUBLE = 0.0;

    /**
     * Requires all four conditions: a GPS, network or offline type, a non-empty address, and
     * latitude and longitude each not exactly 0.0. For example, a network fix at 39.9, 116.4 with
     * an empty address fails.
     */
    private boolean isLocationSuccess(BDLocation location) {
        if (location == null) {
            return false;
        }

        // 定位类型检查
        int locType = location.getLocType();
        boolean isTypeValid = locType == BDLocation.TypeGpsLocation          // GPS定位
                || locType == BDLocation.TypeNetWorkLocation    // 网络定位
                || locType == BDLocation.TypeOffLineLocation;   // 离线定位

        // 地址信息检查
        boolean isAddressValid = !TextUtils.isEmpty(location.getAddrStr());

        // 坐标值检查
        boolean isLatitudeValid = Double.compare(location.getLatitude(), ZERO_DOUBLE) != 0;
        // Double.compare treats -0.0 as different from 0.0, so only positive zero counts as
        // missing.
        boolean isLongitudeValid = Double.compare(location.getLongitude(), ZERO_DOUBLE) != 0;

        return isTypeValid && isAddressValid && isLatitudeValid && isLongitudeValid;
    }

    // 获取错误码对应的错误信息
    private String getLocationErrorMsg(int errorCode) {
        // Maps three failure types to text; any other code, success types included, gives the
        // unknown-error text with the number.
        switch (errorCode) {
            case BDLocation.TypeServerError:
                return "服务端网络定位失败";
            case BDLocation.TypeNetWorkException:
                return "网络不同导致定位失败";
            case BDLocation.TypeCriteriaException:
                return "无法获取有效定位依据导致定位失败";
            default:
                return "未知错误: " + errorCode;
        }
    }

    /**
     * 连续定位
     * @param mCallBack 连续定位回调
     * @param context 上下文
     */
    public void  initContinuousSite(ContinuousSiteCallBack mCallBack, Context context){
        // Only the client stored in continuousClient is stopped; clients made by initOnceSite are
        // untouched.
        try {
            LocationClient.setAgreePrivacy(true);
            // One continuous client at a time: an earlier one stops before the new one starts.
            if (continuousClient != null) {
                continuousClient.stop();
            }
            //声明LocationClient类
            LocationClient locClientContinuoue = new LocationClient(context);
            // The new client replaces the field before it starts, so the next call or retry stops
            // this one.
            continuousClient = locClientContinuoue;
            locClientContinuoue.registerLocationListener( new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    String addrStr = location.getAddrStr();    //获取详细地址信息
                    Log.e("查看位置获取到的信息", "连续地址：" + addrStr);
                    // Only fixes with an address reach the caller, and the SDK repeats every ten
                    // seconds because of the scan span.
                    if(!TextUtils.isEmpty(addrStr)){

                        mCallBack.onContinuousSite(location);
                    }else{
                        // 地址为空时停止并重新开始定位
                        locClientContinuoue.stop();
                        // The retry builds a whole new client and listener. It also stops
                        // continuousClient again, which is this same client unless another call
                        // has replaced it.
                        initContinuousSite(mCallBack,context);
                    }
                }
            });

            //声明LocationClientOption对象
            LocationClientOption mOption = new LocationClientOption();

            // 设置定位间隔
            mOption.setScanSpan(10 * 1000);
            // 设置地址信息
            mOption.setIsNeedAddress(true);
            // 设置是否返回定位语义化信息
            mOption.setIsNeedLocationDescribe(true);

            locClientContinuoue.setLocOption(mOption);
            //开始定位
            locClientContinuoue.start();
        }catch (Exception e){
            // Unlike initOnceSite, errors here are only printed and not sent to the crash
            // reporter.
            e.printStackTrace();
        }
    }

    public interface ContinuousSiteCallBack {
        void onContinuousSite(BDLocation location);
    }
}
