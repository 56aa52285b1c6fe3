/*
 * Holds the SDK's process-wide configuration and start-up state in one singleton. Callers chain
 * the with* setters, then call preInit, or preInitWithMetaData, which reads the same values from
 * manifest meta-data. preInit sets up utilities and, in the main process only, an app
 * foreground/background listener. init comes later and queues an AppStartTask on a single
 * background thread. Analysis and NetTrace check sdkIsInit before they start, and the foreground
 * listener queues AppStartTask again after at least 30 seconds in the background.
 */
package com.pf.devops.common

import android.content.Context
import android.text.TextUtils
import com.pf.devops.common.data.DataOperationWrapper
import com.pf.devops.common.task.AppStartTask
import com.pf.devops.common.utils.AppUtils
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.MetaDataUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.ThreadUtils
import com.pf.devops.common.utils.UtilsActivityLifecycleImpl

/**
 * 需要在Application.onCreate中进行初始化
 * <p>
 * 1. withAppId()
 * <p>
 * 2. withAppSecret()
 * <p>
 * 3. withServerUrl()
 * <p>
 * 4. setDebug(isDebug)
 * <p>
 * 5. setLogLevel
 * <p>
 * 6. withUserId
 */
object LBMobileSdk {

   /**
    * Null until a setter runs; preInit treats null and empty alike as missing.
    */
   private var appId: String? = null
   private var appSecret: String? = null
   /**
    * Defaults to "unknown" and is changed only by withAppChannel.
    */
   private var appChannel: String? = "unknown"
   private var isDebug: Boolean = false
   private var serverUrl: String? = null
   private var isInit = false
   private var userId: String = ""
    /**
     * Not assigned anywhere in this object, so it stays null unless outside code sets it.
     */
    var deviceId: String? = null

   private var imUserId: String = ""
    private var pushToken: String = ""
    /**
     * 必须执行
     */
    fun withAppId(appId: String): LBMobileSdk {
        this.appId = appId
        return this
    }

    /**
     * 必须执行
     */
    fun withAppSecret(appSecret: String): LBMobileSdk {
        this.appSecret = appSecret
        return this
    }

    /**
     * 必须执行
     */
    fun withServerUrl(serverUrl: String): LBMobileSdk {
        this.serverUrl = serverUrl
        return this
    }

    fun withAppChannel(appChannel: String): LBMobileSdk {
        this.appChannel = appChannel
        return this
    }

    fun getAppId(): String? {
        return appId
    }

    fun getAppSecret(): String? {
        return appSecret
    }

    fun getAppChannel(): String? {
        return appChannel
    }

    fun getServerUrl(): String? {
        return serverUrl
    }

    /**
     * Wall-clock milliseconds taken at the very start of preInit, so it is stamped even when
     * preInit then returns early on missing credentials.
     */
    var runInitTime : Long = 0

    /**
     * 预初始化
     * 必须获取到deviceId使用到sdk的操作才能进行，
     * 否则进行预初始化：初始化必要的工具类
     *
     * @param context
     */
    fun preInit(context: Context) {
        runInitTime = System.currentTimeMillis()
        // A missing id or secret only logs and returns, which leaves AppUtils and storage
        // uninitialised. A missing server URL below throws instead.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            LogUtils.e("未设置appid和appSecret!!!!!!!!")
            return
        }
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtils.e("未设置serverUrl!!!!!!!!")
            throw RuntimeException("未设置serverUrl")
        }

        // AppUtils is initialised first because the lifecycle setup below reads the application
        // back through AppUtils.getApp().
        AppUtils.init(context)
        DataOperationWrapper.init(context)

        // activity生命周期回调监听初始化
        if (ProcessUtils.isMainProcess()) {
            UtilsActivityLifecycleImpl.init(AppUtils.getApp())
            initActivityChangeListener()
            LogUtils.i("OSPMobileSdk预初始化成功")
        }
    }

    /**
     * 通过MetaData进行预初始化
     *
     * @param context
     */
    fun preInitWithMetaData(context: Context) {
        // 必须为了获取MetaData
        AppUtils.init(context)
        // Each value goes through the same chained setters as manual setup, so preInit checks
        // meta-data values exactly as it checks hand-set ones.
        val appId = MetaDataUtils.getAppId()
        val appSecret = MetaDataUtils.getAppSecret()
        val serverUrl = MetaDataUtils.getServerUrl()
        val appChannel = MetaDataUtils.getAppChannel()
        withAppId(appId).withAppSecret(appSecret).withServerUrl(serverUrl).withAppChannel(appChannel).preInit(context)
    }

    /**
     * 获取到deviceId之后进行sdk初始化
     */
    fun init() {
        if (isInit) {
            LogUtils.e("OSPMobileSdk已经初始化!")
        }
        // 进行任务操作
        if (ProcessUtils.isMainProcess()) {
            // isInit stays false outside the main process, so Analysis.init and NetTrace.init do
            // nothing there. It is set before the task is queued, which sends only once it is.
            isInit = true
            // executeBySingle runs tasks on a single-thread pool, so this task and those queued by
            // the foreground listener run one after another and never at the same time.
            ThreadUtils.executeBySingle(AppStartTask())
            LogUtils.i("OSPMobileSdk初始化成功")
        }
    }

    /**
     * activity生命周期回调监听初始化
     */
    private var appBackgroundStatusTime: Long = 0L
    /**
     * Keeps one timestamp, which is set on going to the background and then read and reset to 0 on
     * returning to the foreground.
     */
    private fun initActivityChangeListener() {
        UtilsActivityLifecycleImpl.setAppStatusChangeListener { isAppForeground ->
            appBackgroundStatusTime = if (!isAppForeground) {
                System.currentTimeMillis()
            } else {
                // The first start has no background time (0), and launch has sent the start log.
                val duration = System.currentTimeMillis() - appBackgroundStatusTime
                // Example: going to the background at 100000 ms and returning at 135000 gives
                // 35000, which queues a task. Returning at 120000 gives 20000 and queues nothing.
                if (appBackgroundStatusTime != 0L && duration >= 30000) {
                    // 后台超过30秒,获取配置信息
                    ThreadUtils.executeBySingle(AppStartTask())
                }
                // The reset means a foreground event with no background event before it sees 0 and
                // skips the task, instead of reusing an old timestamp.
                0L
            }
        }
    }

    /**
     * 设置是否是debug模式
     *
     * @param isDebug
     */
    @JvmStatic
    fun setDebug(isDebug: Boolean): LBMobileSdk {
        this.isDebug = isDebug
        return this
    }

    /**
     * 设置是否是debug模式
     *
     * @return
     */
    fun isDebug(): Boolean {
        return isDebug
    }

    /**
     * 日志打印等级设置
     * 可以通过自定义实现IPrinter实现，
     * 后期可以根据需求进行自定义扩展
     * 例如：
     *
     * @param logLevel LogUtils.V;
     * LogUtils.D;
     * LogUtils.I;
     * LogUtils.W;
     * LogUtils.E;
     * LogUtils.A;
     */
    @JvmStatic
    fun setLogLevel(logLevel: Int): LBMobileSdk {
        LogUtils.setLogLevel(logLevel)
        return this
    }

   @JvmStatic
   fun withUserId(userId: String): LBMobileSdk {
        this.userId = userId
        return this
    }

   @JvmStatic
   fun withIMUserId(imUserId: String): LBMobileSdk {
        this.imUserId = imUserId
        return this
    }

   @JvmStatic
   fun withPushToken(pushToken: String): LBMobileSdk {
        this.pushToken = pushToken
        return this
    }

    fun getUserId(): String? {
        return userId
    }

    fun getImUserId(): String? {
        return imUserId
    }

    fun getPushToken(): String? {
        return pushToken
    }

    /**
     * 是否初始化完成
     *
     * @return
     */
    fun sdkIsInit(): Boolean {
        return isInit
    }

    /**
     * 获取网络请求通用header
     */
    @JvmStatic
    val commonRequestHeader: Map<String, String?>
        get() {
            // A new map is built on every read, so callers may change it freely. appId and
            // appSecret go in as null values if they were never set.
            val header: MutableMap<String, String?> = HashMap()
            header["packageName"] = AppUtils.getApp().packageName
            header["appId"] = appId
            header["appSecret"] = appSecret
            header["platform"] = "1"
            return header
        }


}
