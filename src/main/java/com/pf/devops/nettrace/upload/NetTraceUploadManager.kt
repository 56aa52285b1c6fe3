/*
 * Periodically uploads stored network-trace records to the SDK server. startUploadTask creates an
 * inner NetTraceUploadTask and, after a 6-second delay on the UI thread, schedules it at a fixed
 * 15-second rate on a single background thread. Each run checks offline mode and connectivity,
 * then asks the server whether uploading is allowed and caches the answer in canUpload and
 * isCalledServerAsk. When uploading is allowed, the run reads the queued rows, posts them as JSON,
 * and in onSuccess deletes rows up to the last uploaded id.
 */
package com.pf.devops.nettrace.upload

import com.pf.devops.common.LBMobileSdk
import com.pf.devops.common.utils.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.pf.devops.common.utils.LogUtils
import com.pf.devops.common.utils.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.pf.devops.nettrace.NetTrace
import com.pf.devops.nettrace.db.NetTraceDBManager
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * @Description: 上报管理类
 */
class NetTraceUploadManager {

    //是否允许上报数据
    var canUpload = false

    //是否被询问过
    var isCalledServerAsk = false

    /**
     * Read when the delayed block runs, not at the moment startUploadTask is called.
     */
    private var netTraceUploadTask: NetTraceUploadTask? = null
    private var okHttpClient: OkHttpClient

    /**
     * Holds the single instance that the companion's instance property is initialised from.
     */
    private object Holder {
        val instance = NetTraceUploadManager()
    }

    /**
     * One client with 60-second timeouts serves both the permission request and the upload, and
     * both are called with blocking execute() on the task thread.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun startUploadTask() {
        netTraceUploadTask = NetTraceUploadTask()
        // The 6000 ms delay runs on the UI thread, and only after it does the repeating 15-second
        // schedule begin.
        ThreadUtils.runOnUiThreadDelayed(
            {
                ThreadUtils.executeBySingleAtFixRate(
                    netTraceUploadTask, 15, TimeUnit.SECONDS
                )
            }, 6 * 1000L
        )
    }

    inner class NetTraceUploadTask : ThreadUtils.Task<Long>() {

        /**
         * Returns the dbId of the last uploaded record, or null when nothing should be deleted,
         * and onSuccess acts on that value.
         */
        override fun doInBackground(): Long? {
            LogUtils.i(TAG, "doNetTraceTask")
            if (NetTrace.offLineMode) {
                LogUtils.i(TAG, "NetTrace当前为离线模式，结束上报任务")
                // cancel() ends this task's repeating runs, so offline mode stops uploads until
                // startUploadTask is called again.
                cancel()
                return null
            }
            if (!NetworkUtils.isConnected()) {
                return null
            }
            // The permission request repeats on each run until one gets an HTTP success, after
            // which the cached canUpload is reused even when it is false.
            if (!isCalledServerAsk) {
                canUpload = requestCanUpload()
            }
            // Nothing is sent while the server does not allow it; the rows wait in the database.
            if (!canUpload) {
                return null
            }
            // The last element's dbId becomes the delete boundary, so this relies on the list
            // coming back in id order.
            val networkTraceBeanList =
                NetTraceDBManager.getInstance().queryNetworkTraceList(0)
            return if (networkTraceBeanList.isNullOrEmpty()) {
                null
            } else {
                val lastId = networkTraceBeanList[networkTraceBeanList.size - 1].dbId
                val requestJsonString = GsonUtils.toJson(
                    networkTraceBeanList
                )

                LogUtils.d(TAG, "=======打印上报日志==========")
                LogUtils.d(TAG, requestJsonString)
                // For example, if rows with dbId 5 to 9 are sent and the server answers code 0,
                // the method returns 9. On failure the rows stay for the next run.
                if (requestUploadServer(requestJsonString)) {
                    lastId
                } else {
                    null
                }
            }
        }

        private fun requestUploadServer(requestJsonString: String): Boolean {
            val requestUrl = LBMobileSdk.getServerUrl() + "/analysis/netTrace/report"
            val packageName = AppUtils.getApp().packageName
            val appId = LBMobileSdk.getAppId()!!
            val appSecret = LBMobileSdk.getAppSecret()!!
            // platform is always sent as 1. If getAppId or getAppSecret returns null, the !!
            // throws out of doInBackground.
            val headers = Headers.headersOf(
                "packageName", packageName,
                "appId", appId,
                "appSecret", appSecret,
                "platform", "1"
            )

            val requestBody = requestJsonString.toRequestBody(
                "application/json".toMediaType()
            )
            val request = Request.Builder()
                .url(requestUrl)
                .headers(headers)
                .post(requestBody)
                .build()

            // A network exception from execute() propagates out of doInBackground instead of
            // returning false.
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val responseBodyStr = response.body?.string()
                LogUtils.d(TAG, "$responseBodyStr")
                if (responseBodyStr != null) {
                    val respJson = JSONObject(responseBodyStr)
                    // Success needs an HTTP 2xx status and a JSON code of 0, and a missing code
                    // defaults to 1, which counts as a failure.
                    if (respJson.optInt("code", 1) == 0) {
                        return true
                    }
                }
            }
            LogUtils.e(TAG, "上报网络追踪失败")
            return false
        }

        private fun requestCanUpload(): Boolean {
            val requestUrl = LBMobileSdk.getServerUrl() + "/analysis/config/canUpload"
            val packageName = AppUtils.getApp().packageName
            val appId = LBMobileSdk.getAppId()!!
            val appSecret = LBMobileSdk.getAppSecret()!!
            val headers = Headers.headersOf(
                "packageName", packageName,
                "appId", appId,
                "appSecret", appSecret,
                "platform", "1"
            )

            val request = Request.Builder().url(requestUrl).headers(headers).get().build()
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                //标志为真，不再重复请求
                isCalledServerAsk = true
                val responseBodyStr = response.body?.string()
                LogUtils.d(TAG, "$responseBodyStr")
                val respJsonObj = JSONObject(responseBodyStr)
                if (responseBodyStr != null && respJsonObj.optInt("code", 1) == 0) {
                    // A missing canSample gives false, while a missing data object makes
                    // getJSONObject throw.
                    val isAllow = respJsonObj.getJSONObject("data").optBoolean("canSample", false)
                    LogUtils.d(
                        TAG,
                        "是否允许上报网络日志:$isAllow isDebug=${LBMobileSdk.isDebug()}"
                    )
                    return isAllow
                } else {
                    LogUtils.e(
                        TAG,
                        "获取上报权限失败$responseBodyStr isDebug=${LBMobileSdk.isDebug()}"
                    )
                }
            } else {
                LogUtils.e(
                    TAG,
                    "获取上报权限失败${response.code} isDebug=${LBMobileSdk.isDebug()}"
                )
            }
            return false
        }

        /**
         * A null result means nothing was uploaded, so no rows are deleted.
         */
        override fun onSuccess(result: Long?) {
            if (result != null) {
                LogUtils.i(TAG, "NetTraceUploadTask onSuccess")
                NetTraceDBManager.getInstance().deleteBeforeLastRecordId(result)
            }
        }

        override fun onCancel() {
            LogUtils.i(TAG, "NetTraceUploadTask onCancel")
        }

        override fun onFail(t: Throwable?) {
            LogUtils.d(TAG, "NetTraceUploadTask onFail")
        }
    }

    companion object {
        private const val TAG = "NetTraceUploadManager"

        @JvmStatic
        var instance: NetTraceUploadManager = Holder.instance
    }
}
