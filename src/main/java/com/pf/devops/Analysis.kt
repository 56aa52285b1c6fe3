/*
 * Starts performance analysis after three checks in this order: it must be the main process, the
 * core SDK must already be initialised, and analysis must not already be started. Only when all
 * three pass does it mark itself started and initialise app-start analysis.
 */
package com.pf.devops

import com.pf.devops.analysis.feature.AppStartAnalysis
import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.LogUtils
import com.blankj.utilcode.util.ProcessUtils

//  性能监测
object Analysis {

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
        // This is stored before any check, so the offline flag is kept even when init returns
        // early outside the main process.
        this.offLineMode = offLineMode
        if (!ProcessUtils.isMainProcess()) {
            return
        }

        if (!LBMobileSdk.sdkIsInit()) {
            LogUtils.e("OSPMobileSDK未初始化，不能初始化Analysis")
            return
        }

        if (isInit) {
            LogUtils.e("DevopsAnalysis已经初始化!")
            return
        }
        isInit = true

        AppStartAnalysis.getInstance().init()
        LogUtils.i("DevopsAnalysis初始化成功")
    }
}
