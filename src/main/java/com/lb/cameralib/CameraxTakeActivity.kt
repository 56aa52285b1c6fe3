/*
 * Hosts the capture screen: it reads the maxSize, mode and cameraDirection extras and shows a
 * CameraxTakeFragment built from them in fl_content. When a result arrives through takeResult, it
 * forwards the list to CameraHelper's listener. If a chooser callback was set, it also passes the
 * files to that callback as file URIs, then finishes. The chooser callback lives in the companion
 * object, so it must be set before the result arrives and serves one delivery only.
 */
package com.lb.cameralib

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.lb.cameralib.bean.CameraResultBean
import com.lb.cameralib.databinding.CameraActivityCameraxTakeBinding
import com.galvolia.common.base.BaseActivity
import com.lb.webcore.filechooser.MultiChooseCallback
import java.io.File

import java.util.ArrayList

class CameraxTakeActivity : BaseActivity<CameraActivityCameraxTakeBinding>(),
        CameraHelper.TakeCallBack {

    override fun getViewBinding(): CameraActivityCameraxTakeBinding {
        return CameraActivityCameraxTakeBinding.inflate(layoutInflater)
    }

    override fun initDataAndEvent() {
        setSwipeBackEnable(false)
        // These keys must match those written in start; a missing extra falls back to the same
        // defaults start uses (1, 0, 0).
        val maxSize = intent.getIntExtra("maxSize", 1)
        val mode = intent.getIntExtra("mode", 0)
        val cameraDirection = intent.getIntExtra("cameraDirection", 0)
        //替换
        val beginTransaction = supportFragmentManager.beginTransaction()
        val takeFragment = CameraxTakeFragment.newInstance(
                maxSize = maxSize, mode = mode, cameraDirection = cameraDirection)
        // replace removes any fragment already in fl_content before adding the new one.
        beginTransaction.replace(R.id.fl_content, takeFragment)
        beginTransaction.commit()
    }

    /**
     * 拍摄监听返回
     */
    override fun takeResult(cameraResultBeans: ArrayList<CameraResultBean>?) {
        CameraHelper.notifyTakeCallBack(cameraResultBeans)
        multiChooseCallback?.onFileUriResult(cameraResultBeans.orEmpty().map { Uri.fromFile(File(it.filePath)) })
        // Cleared after one delivery so a later capture result is not sent to this chooser again.
        multiChooseCallback = null
        finish()
    }

    /**
     * 关闭当前界面
     */
    override fun close() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    companion object {
        /**
         * Static, so it outlives any single activity instance and must be set through
         * setMultiChooseCallback before the capture finishes.
         */
        private var multiChooseCallback: MultiChooseCallback? = null

        /**
         * The web file chooser's callback (AndroidXCameraWrapper), given the files of the next result.
         */
        @JvmStatic
        fun setMultiChooseCallback(callback: MultiChooseCallback?) {
            multiChooseCallback = callback
        }

        @JvmStatic
        fun startWithoutResult(activity: Activity, captureMode: Int, requestCode: Int) {
            // Always asks for a single item, with captureMode as the mode and the default camera
            // direction.
            start(activity, 1, captureMode)
        }

        /**
         * JvmOverloads gives Java callers versions without mode and cameraDirection, both
         * defaulting to 0. startActivity is used, so results come back through the callbacks
         * rather than onActivityResult.
         */
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, maxSize: Int, mode: Int = 0,
                  cameraDirection: Int = 0) {
            val intent = Intent(activity, CameraxTakeActivity::class.java)
            intent.putExtra("maxSize", maxSize)
            intent.putExtra("mode", mode)
            intent.putExtra("cameraDirection", cameraDirection)
            activity.startActivity(intent)
        }
    }

}
