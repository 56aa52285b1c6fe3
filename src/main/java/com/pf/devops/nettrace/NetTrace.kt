/*
 * Starts network trace uploading at most once per process, only in the main process, and only
 * after the core SDK reports it is initialised. The offline flag is stored first, before any of
 * these checks.
 */
package com.pf.devops.nettrace

import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.LogUtils
import com.blankj.utilcode.util.ProcessUtils
import com.pf.devops.nettrace.upload.NetTraceUploadManager

/**
 *
 * 性能监测
 *
 */
object NetTrace {

    var isInit: Boolean = false
        private set


    var offLineMode: Boolean = false
        private set


    /**
     * 初始化
     *
     * @param offLineMode 是否离线模式，不会自动上传数据
     */
    @JvmOverloads
    fun init(offLineMode: Boolean = false) {
        this.offLineMode = offLineMode
        if (!ProcessUtils.isMainProcess()) {
            return
        }

        if (!LBMobileSdk.sdkIsInit()) {
            LogUtils.e("OSPMobileSDK未初始化，不能初始化DevopsNetTrace")
            return
        }

        if (isInit) {
            LogUtils.e("DevopsNetTrace已经初始化!")
            return
        }

        NetTraceUploadManager.instance.startUploadTask()
        // This is set only after startUploadTask returns, so if that call throws, a later init can
        // try again.
        isInit = true
        LogUtils.i("DevopsNetTrace初始化成功")
    }

}
