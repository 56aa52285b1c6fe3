/*
 * Keeps the capture settings (maximum count, mode, camera direction) in a single shared object
 * whose setters return the same object so calls can be chained. start stores the listener and
 * launches CameraxTakeActivity with whatever values are current, and notifyTakeCallBack later
 * hands results to that stored listener. Because the object lives for the whole process, settings
 * from one launch carry over to the next unless set again, so configure before calling start.
 */
package com.lb.cameralib

import android.app.Activity

import com.lb.cameralib.bean.CameraResultBean

import java.util.ArrayList

/**
 * CameraHelper 帮助类
 */
object CameraHelper {
    /**
     * 拍照 和 录像 都可以
     */
    const val CAMERAX_PIC_VIDEO: Int = 0x02


    /**
     * 只能拍照模式
     */
    const val CAMERAX_TAKE_PIC: Int = 0X00

    /**
     * 只能录像模式
     */
    const val CAMERAX_VIDEO_RECORD: Int = 0X01

    /**
     * Defaults to one item and is passed unchanged to CameraxTakeActivity as its "maxSize" extra.
     */
    private var maxSize: Int = 1
    /**
     * Meant to hold one of the CAMERAX_* constants; the default 0 equals CAMERAX_TAKE_PIC.
     */
    private var mode: Int = 0
    private var cameraDirection = 0;

    /**
     * 最大拍照或录像数量
     * @param maxSize
     * @return
     */
    fun maxSize(maxSize: Int): CameraHelper {
        this.maxSize = maxSize
        return this
    }

    /**
     * @param mode 模式 {@link #mode }
     * @return
     */
    fun mode(mode: Int): CameraHelper {
        this.mode = mode
        return this
    }

    fun cameraDirection(cameraDirection: Int): CameraHelper {
        CameraHelper.cameraDirection = cameraDirection
        return this
    }
    /**
     * Set only by start, so a result delivered later reaches the listener of the most recent
     * start; before any start, notifyTakeCallBack does nothing.
     */
    private var mTakeCallBack: TakeCallBack? = null

    /**
     * 拍摄监听器
     */
    interface TakeCallBack {
        fun takeResult(cameraResultBeans: ArrayList<CameraResultBean>?)
        fun close()
    }

    /**
     * 开始启动拍摄
     */
    fun start(activity: Activity, mTakeCallBack: TakeCallBack?) {
        // Stored before the launch so a result reported by the activity can find it.
        CameraHelper.mTakeCallBack = mTakeCallBack
        CameraxTakeActivity.start(activity, maxSize, mode, cameraDirection)
    }

    /**
     * 通知拍摄结果
     */
    fun notifyTakeCallBack(cameraResultBeans: java.util.ArrayList<CameraResultBean>?) {
        (mTakeCallBack)?.takeResult(cameraResultBeans)
    }
}
