/*
 * Shows a CameraX preview, takes photos into a cache directory and collects each result as a
 * CameraResultBean in a thumbnail strip, handing the list to the host activity when the user is
 * done. After the fragment's setup hook reads the arguments, startTake checks the record-video
 * permission and initCamera builds the use cases, binds preview and image capture to the fragment
 * lifecycle, then installs gesture and click handlers. mCameraResultBeans is shared state: the
 * adapter displays it, the capture callbacks append to it and the callback receives it. The use
 * cases and selector must exist before setUpCamera, and setUpCamera must run before
 * initCameraListener, which reads the bound camera's info and control.
 */
package com.lb.cameralib

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.easy.permissions.PermissionHelper
import com.lb.cameralib.bean.CameraResultBean
import com.lb.cameralib.databinding.CameraFragmentCameraxTakeBinding
import com.lb.cameralib.helper.CameraXCustomGestureHelp
import com.lb.cameralib.view.CameraTakeView
import com.galvolia.common.base.BaseVBFragment
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.galvolia.common.utils.JfResourceUtil
import com.galvolia.common.utils.SelectFileProcessor
import com.galvolia.common.view.loading.GlobalLoadingDialog
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

/**
 * Also acts as a CameraXConfig.Provider whose getCameraXConfig returns the default Camera2
 * configuration.
 */
class CameraxTakeFragment : BaseVBFragment<CameraFragmentCameraxTakeBinding>(), CameraXConfig.Provider {
    /**
     * Set only when the host activity implements the callback; while null, the done and close
     * buttons do nothing.
     */
    private var mTakeCallBack: CameraHelper.TakeCallBack? = null
    /**
     * Upper bound on collected results; read before initDataAndEvent assigns it, the notNull
     * delegate throws IllegalStateException.
     */
    private var maxSize : Int by Delegates.notNull()
    /**
     * IMAGE or VIDEO; in VIDEO mode the capture button only shows and dismisses the loading
     * dialog.
     */
    private var currentMode : Int by Delegates.notNull()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is CameraHelper.TakeCallBack) {
            mTakeCallBack = activity as CameraHelper.TakeCallBack
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): CameraFragmentCameraxTakeBinding {
        // Inflates with the fragment's own layoutInflater and no parent, so the inflater and
        // container parameters go unused.
        return CameraFragmentCameraxTakeBinding.inflate(layoutInflater)
    }


    private val TAG = "CameraxTakeFragment"
    /**
     * Backs CameraCaptureAdapter by reference, so every add or remove followed by fileChange shows
     * up in the strip.
     */
    private val mCameraResultBeans = ArrayList<CameraResultBean>()

    //照片宽高比例
    private val mAspectRatioInt = AspectRatio.RATIO_16_9

    //camera角度 后置
    private var mCameraSelectorInt = CameraSelector.LENS_FACING_BACK

    private lateinit var mPreview: Preview
    private lateinit var mVideoCapture: VideoCapture<Recorder>

    //拍照闪光灯 已经是拍照fragment
    private var mCameraCaptureFlashMode = ImageCapture.FLASH_MODE_AUTO

    /**
     * 拍照还是录像
     */
    private var isVideoNext = false

    /**
     * Replaced on every setUpCamera call, so after a lens switch it describes the new camera.
     */
    private lateinit var mCameraInfo: CameraInfo

    lateinit var mCameraControl: CameraControl

    private lateinit var mImageCapture: ImageCapture
    /**
     * Capture, recording and focus callbacks run on this executor, which lets them touch views
     * directly.
     */
    lateinit var mainExecutor: Executor

    /**
     * False from the moment a shot is requested until onImageSaved or onError runs, blocking
     * overlapping captures.
     */
    private var canClickCamera = true
    private lateinit var mCameraSelector: CameraSelector
    private lateinit var mCameraProvider: ProcessCameraProvider

    /**
     * The gesture helper is created first because initCameraListener attaches it. Without
     * arguments the fragment uses maxSize 1, IMAGE and keeps the back lens; with arguments but no
     * "cameraDirection" key it uses the front lens.
     */
    override fun initDataAndEvent() {
        gestureHelp = CameraXCustomGestureHelp(requireContext())
        arguments?.apply {
            maxSize = getInt("maxSize", 1)
            currentMode = getInt("mode", IMAGE)
            mCameraSelectorInt = getInt("cameraDirection", CameraSelector.LENS_FACING_FRONT)
        } ?: let {
            maxSize = 1
            currentMode = IMAGE
        }
        mainExecutor = ContextCompat.getMainExecutor(requireContext())
        initView()
        startTake()
    }

    private lateinit var gestureHelp: CameraXCustomGestureHelp

    private fun initView() {
        // Starts on index 0, the auto icon, to match the initial FLASH_MODE_AUTO; setBounds is
        // needed because setCompoundDrawables draws with the drawable's own bounds.
        JfResourceUtil.getDrawable(RES_DRAWABLE_FLASHLIGHT[0]).apply {
            setBounds(0, 0, LEN_PIC, LEN_PIC)
            mBinding.tvFlash.setCompoundDrawables(this, null, null, null)
        }
        // Created here, before any capture can call fileChange, which notifies this adapter.
        cameraCaptureAdapter = CameraCaptureAdapter()
        mBinding.recyclerView.adapter = cameraCaptureAdapter

    }

    private fun startTake() {
        // The camera is set up only once the permission is held; on denial a toast appears and no
        // click handlers are installed.
        if (PermissionHelper.checkHasRecordVideoPermission(activity)) {
            initCamera()
        } else {
            PermissionHelper.requestRecordVideoPermission(activity) { _, allGranted ->
                if (allGranted) {
                    initCamera()
                } else {
                    ToastUtils.showShort(R.string.common_permission_miss)
                }
            }
        }

    }

    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

    /**
     * Installed only after the camera is bound, so the handlers can rely on mImageCapture,
     * mCameraProvider and mCameraSelector being initialized.
     */
    private fun initClick() {
        mBinding.captureButton.setOnCustomClickListener(object : CameraTakeView.OnCustomClickListener {
            override fun onClick() {
                // Every early return below dismisses this dialog, and saveImage dismisses it as
                // soon as the shot is requested.
                GlobalLoadingDialog.show("正在拍照")

                if (currentMode == VIDEO) {
                    GlobalLoadingDialog.dismiss()
                    return
                }
                if (!canClickCamera) {
                    GlobalLoadingDialog.dismiss()
                    return
                }

                // With maxSize 3 and three results collected, a fourth press only shows the limit
                // toast.
                if (mCameraResultBeans.size >= maxSize) {
                    ToastUtils.showShort(getString(R.string.camera_camerax_over_max_tips))
                    GlobalLoadingDialog.dismiss()
                    return
                }
                // Ensures ImageCapture is bound and VideoCapture unbound before the shot is taken.
                changeBindCameraUseCases(0)
                saveImage()

                canClickCamera = false

            }



        })

        mBinding.tvDone.setOnClickListener {
            // An empty list is never reported.
            if (mCameraResultBeans.size > 0) {
                mTakeCallBack?.takeResult(mCameraResultBeans)
            }
        }
        mBinding.ivClose.setOnClickListener {
            mTakeCallBack?.close()
        }

        //切换闪光灯
        mBinding.tvFlash.setOnClickListener {
            // Cycles AUTO to ON to OFF to AUTO with icon indexes 1, 2, 0; mCameraCaptureFlashMode
            // is kept in step so an ImageCapture rebuilt by initImageCapture keeps the chosen
            // mode. Any other mode leaves everything unchanged.
            val flashMode = mImageCapture.flashMode
            val drawable = when (flashMode) {
                ImageCapture.FLASH_MODE_AUTO -> {
                    mCameraCaptureFlashMode = ImageCapture.FLASH_MODE_ON
                    mImageCapture.flashMode = ImageCapture.FLASH_MODE_ON
                    JfResourceUtil.getDrawable(RES_DRAWABLE_FLASHLIGHT[1])
                }
                ImageCapture.FLASH_MODE_ON -> {
                    mCameraCaptureFlashMode = ImageCapture.FLASH_MODE_OFF
                    mImageCapture.flashMode = ImageCapture.FLASH_MODE_OFF
                    JfResourceUtil.getDrawable(RES_DRAWABLE_FLASHLIGHT[2])
                }
                ImageCapture.FLASH_MODE_OFF -> {
                    mCameraCaptureFlashMode = ImageCapture.FLASH_MODE_AUTO
                    mImageCapture.flashMode = ImageCapture.FLASH_MODE_AUTO
                    JfResourceUtil.getDrawable(RES_DRAWABLE_FLASHLIGHT[0])
                }
                else -> return@setOnClickListener
            }
            drawable.setBounds(0, 0, LEN_PIC, LEN_PIC)
            mBinding.tvFlash.setCompoundDrawables(drawable, null, null, null)
        }
        mBinding.ivSwitch.setOnClickListener {
            // Only the back and front values are toggled; the existing mPreview and mImageCapture
            // are rebound to the new selector and the zoom range is read again.
            if (mCameraSelectorInt == CameraSelector.LENS_FACING_BACK) {
                mCameraSelectorInt = CameraSelector.LENS_FACING_FRONT
            } else if (mCameraSelectorInt == CameraSelector.LENS_FACING_FRONT) {
                mCameraSelectorInt = CameraSelector.LENS_FACING_BACK
            }
            // Binding may fail, for example when the device lacks the requested lens. The failure
            // is only logged. The zoom and focus handlers then read the new camera.
            try {
                // Must run before setUpCamera, which binds with mCameraSelector.
                initCameraSelector()
                setUpCamera()
                initCameraListener()
            } catch (e: Exception) {
                LogUtils.e(e)
            }
        }

    }

    private fun initCamera() {
        // Runs in lifecycleScope; only ExecutionException and InterruptedException from the
        // provider future are caught, and either one skips installing the gesture and click
        // handlers.
        lifecycleScope.launch {
            initUseCases()
            try {
                setUpCamera()
                initCameraListener()
                initClick()
            } catch (e: ExecutionException) {
                LogUtils.e(e)
            } catch (e: InterruptedException) {
                LogUtils.e(e)
            }


        }
    }


    /**
     * setUpCamera
     * 将相机的生命周期和Activity/Fragment的生命周期绑定
     */
    private fun setUpCamera() {
        // get() blocks until the process camera provider is ready.
        mCameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()

        // Clears earlier bindings so a rebind after a lens switch does not keep use cases attached
        // to the previous camera.
        mCameraProvider.unbindAll()
        mPreview.setSurfaceProvider(mBinding.viewFinder.surfaceProvider)

        // Binds only preview and image capture; VideoCapture is bound only through
        // changeBindCameraUseCases with a non-zero mode.
        val camera = mCameraProvider.bindToLifecycle(this, mCameraSelector, mPreview,mImageCapture)
        mCameraInfo = camera.cameraInfo
        mCameraControl = camera.cameraControl


    }

    /**
     * Mode 0 selects photos and any other value selects video; the opposite use case is unbound
     * first, and a fresh instance, built with the current flash mode and display rotation, is
     * created only when the wanted one is unbound.
     */
    private fun changeBindCameraUseCases(captureMode: Int) {
        if (captureMode == 0) {
            if (mCameraProvider.isBound(mVideoCapture)) {
                mCameraProvider.unbind(mVideoCapture)
            }
            if (!mCameraProvider.isBound(mImageCapture)) {
                initImageCapture()
                mCameraProvider.bindToLifecycle(this, mCameraSelector, mImageCapture)
            }

        } else {
            if (mCameraProvider.isBound(mImageCapture)) {
                mCameraProvider.unbind(mImageCapture)
            }
            if (!mCameraProvider.isBound(mVideoCapture)) {
                initVideoCapture()
                mCameraProvider.bindToLifecycle(this, mCameraSelector, mVideoCapture)
            }
        }
    }

    private fun initCameraListener() {
        val zoomState: LiveData<ZoomState> = mCameraInfo.zoomState
        // The zoom range is read once per call; if the LiveData has no value yet, the !! throws
        // NullPointerException.
        val maxZoomRatio = zoomState.value!!.maxZoomRatio
        val minZoomRatio = zoomState.value!!.minZoomRatio


        mBinding.viewFinder.setOnTouchListener { _, event -> gestureHelp.onTouchEvent(event) }
        gestureHelp.setCustomTouchListener(object : CameraXCustomGestureHelp.CustomTouchListener {
            override fun zoom() {
                // Each pinch-in step adds 0.1: at ratio 1.0 with a maximum of 4.0 the new ratio is
                // 1.1; the check compares only the current ratio against the bounds.
                val zoomRatio = zoomState.value!!.zoomRatio
                if (zoomRatio < maxZoomRatio) {
                    mCameraControl.setZoomRatio((zoomRatio + 0.1).toFloat())
                }
            }

            override fun zoomOut() {
                val zoomRatio = zoomState.value!!.zoomRatio
                if (zoomRatio > minZoomRatio) {
                    mCameraControl.setZoomRatio((zoomRatio - 0.1).toFloat())
                }
            }

            // Tap-to-focus converts view coordinates through the preview's metering point factory,
            // requests autofocus only, and lets CameraX cancel it after 3 seconds.
            override fun click(x: Float, y: Float) {
                //获取FactoryPoint
                val meteringPointFactory = mBinding.viewFinder.meteringPointFactory
                //获取焦点
                val point = meteringPointFactory.createPoint(x, y)
                val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(3, TimeUnit.SECONDS).build()
                //设置焦点
                mBinding.focusView.startFocus(Point(x.toInt(), y.toInt()))
                //这里有可能会有个前后的动画
                val future = mCameraControl.startFocusAndMetering(action)
                //看是否聚焦成功
                future.addListener(Runnable {
                    try {
                        val result = future.get()
                        LogUtils.e(result, result.isFocusSuccessful)
                        if (result.isFocusSuccessful) {
                            mBinding.focusView.onFocusSuccess()
                        } else {
                            mBinding.focusView.onFocusFailed()
                        }
                    }catch (e : java.lang.Exception){
                        LogUtils.e(e)
                    }

                }, mainExecutor)
            }

            // Double tap toggles zoom: any ratio above the minimum goes back to linear zoom 0,
            // otherwise it jumps to linear 0.5, halfway through the range.
            override fun doubleClick(x: Float, y: Float) {
               val zoomRatio= zoomState.value!!.zoomRatio
                if (zoomRatio>minZoomRatio){
                    mCameraControl.setLinearZoom(0.0f)
                }else{
                    mCameraControl.setLinearZoom(0.5f)
                }

            }

            override fun longClick(x: Float, y: Float) {

            }
        })
    }


    /**
     * Builds all use cases and the selector that setUpCamera and changeBindCameraUseCases expect
     * to be initialized.
     */
    private fun initUseCases() {
        initImageCapture()
        initVideoCapture()
        initPreview()
        initCameraSelector()
    }

    /**
     * Rotation is taken from the display when the builder runs, so a rebuilt instance picks up the
     * current orientation.
     */
    private fun initImageCapture() {
        val imageCaptureBuilder = ImageCapture.Builder()
            .setFlashMode(mCameraCaptureFlashMode)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setTargetRotation(
                requireActivity().windowManager.defaultDisplay.rotation
            )
        //用来对拍出来的相片 拉伸 和压缩
        imageCaptureBuilder.setTargetAspectRatio(mAspectRatioInt)
        mImageCapture = imageCaptureBuilder.build()
    }

    private fun initVideoCapture() {
        // Targets 3 * 1024 * 1024 = 3,145,728 bits per second, with a fixed 24 fps range set
        // below.
        val recorder = Recorder.Builder().setTargetVideoEncodingBitRate(3 * 1024 * 1024).setAspectRatio(mAspectRatioInt).build()
        val videoCaptureBuilder = VideoCapture.Builder(recorder)
            .setTargetFrameRate(Range(24, 24))
            .setTargetRotation(
                requireActivity().windowManager.defaultDisplay.rotation
            )

        mVideoCapture = videoCaptureBuilder.build()
    }

    private fun initPreview() {
        val previewBuilder = Preview.Builder()
        previewBuilder.setTargetAspectRatio(mAspectRatioInt)
        mPreview = previewBuilder.build()
    }

    private fun initCameraSelector() {
        // Binding with this selector fails when the device has no camera with the requested
        // facing.
        mCameraSelector = CameraSelector.Builder().requireLensFacing(mCameraSelectorInt).build()

    }

    /**
     * startRecording video
     */
    private fun startVideoRecording() {
        //请求摄像头权限
        if (!PermissionHelper.checkHasRecordVideoPermission(activity)) {
            // When the permission is missing it is requested, and a grant calls this method again.
            PermissionHelper.requestRecordVideoPermission(activity) { _, allGranted ->
                if (allGranted) {
                    startVideoRecording()
                } else {
                    ToastUtils.showShort(R.string.common_permission_miss)
                }
            }
        }

        // Names the video after the current time in milliseconds inside the select-video
        // directory.
        val cacheVideoFile = File(SelectFileProcessor.DIR_SELECT_VIDEO, "${System.currentTimeMillis()}.mp4")

        val outputFileOptions = FileOutputOptions.Builder(cacheVideoFile).build()
        // Audio is recorded too; only Finalize events are handled: on success, when isVideoNext is
        // set, the output URI is converted to a file path and stored as a video result, and on
        // error the cause is logged.
        mVideoCapture.output.prepareRecording(requireContext(), outputFileOptions).withAudioEnabled().start(mainExecutor) { event ->
            if (event is VideoRecordEvent.Finalize && !event.hasError()) {
                    if (isVideoNext) {
                        mCameraResultBeans.add(
                            CameraResultBean(
                                UriUtils.uri2File(event.outputResults.outputUri).absolutePath, true
                            )
                        )
                        fileChange()
                    }
            } else if (event is VideoRecordEvent.Finalize) {
                    LogUtils.i(TAG, event.cause?.message)
            }
        }

    }


    /**
     * saveImage
     */
    private fun saveImage() {
        // The dialog closes as soon as the shot is requested, not when the file is written.
        GlobalLoadingDialog.dismiss()

        val cacheFile = File(SelectFileProcessor.DIR_SELECT_IMAGE, "${System.currentTimeMillis()}.jpg")
        val metadata = ImageCapture.Metadata()

        //对于前置摄像头，需要水平翻转相片
        if (mCameraSelectorInt == CameraSelector.LENS_FACING_FRONT) {
            // Front-camera shots are mirrored horizontally so the saved photo matches the preview.
            metadata.setReversedHorizontal(true)
        }

        //输入 输入文件 确保输出成功
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(cacheFile).setMetadata(metadata).build()
        mImageCapture.takePicture(
            outputFileOptions, mainExecutor,
            //enum 有两个 OnImageCapturedCallback 和 OnImageSavedCallback
            object : ImageCapture.OnImageSavedCallback {
                // The saved file is recorded as a photo (isVideo false) before captures are
                // re-enabled.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    mCameraResultBeans.add(CameraResultBean(cacheFile.absolutePath, false))
                    fileChange()
                    canClickCamera = true

                }

                // On failure nothing is added to the list, but captures are re-enabled.
                override fun onError(exception: ImageCaptureException) {
                    LogUtils.i(TAG, exception.message)
                    canClickCamera = true
                }

            }
        )


    }

    private fun fileChange() {

        // Skips all view updates once the fragment is detached from its activity.
        if (activity == null) return
        if (mCameraResultBeans.size > 0) {
            mBinding.tvDone.visibility = View.VISIBLE
        } else {
            mBinding.ivPhoto.visibility = View.GONE
            mBinding.tvDone.visibility = View.GONE
        }
        cameraCaptureAdapter.notifyDataSetChanged()
        // Scrolls to the newest item, the last one added.
        if (mCameraResultBeans.size > 0) {
            mBinding.recyclerView.scrollToPosition(mCameraResultBeans.size - 1)
        }
        // In single-result mode the first capture ends the flow: a saved photo makes the list size
        // 1 and is reported at once through takeResult, while a video result goes to
        // previewAndSelectFile at index 0.
        if (maxSize == 1 && mCameraResultBeans.size > 0) {
            if (mCameraResultBeans[0].isVideo) {
                previewAndSelectFile(
                    false,
                    mCameraResultBeans.size - 1
                )
            } else {
                mTakeCallBack?.takeResult(mCameraResultBeans)
            }
        }


    }


    private fun previewAndSelectFile(canPick: Boolean, defaultPosition: Int) {

    }

    /**
     * Thumbnails load through Glide tied to this fragment's lifecycle, with default_img shown
     * while loading and on error.
     */
    private inner class CameraCaptureAdapter : BaseQuickAdapter<CameraResultBean, BaseViewHolder>(
        R.layout.camera_fragment_camerax_image_item,
        mCameraResultBeans
    ) {
        override fun convert(helper: BaseViewHolder, item: CameraResultBean) {
            val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
            Glide.with(this@CameraxTakeFragment).load(item.filePath)
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img)
                .into(ivIcon)
            ivIcon.setOnClickListener {
                previewAndSelectFile(
                    false,
                    mCameraResultBeans.indexOf(item)
                )
            }

            val ivClose = helper.getView<View>(R.id.iv_close)
            ivClose.setOnClickListener {
                // Removing an item and calling fileChange refreshes the strip and hides the done
                // button once the list is empty.
                mCameraResultBeans.remove(item)
                fileChange()
            }

        }
    }

    private lateinit var cameraCaptureAdapter: CameraCaptureAdapter

    companion object {
        /**
         * Index order must match the flash cycle in initClick: 0 auto, 1 on, 2 off.
         */
        val RES_DRAWABLE_FLASHLIGHT: IntArray = intArrayOf(
            R.drawable.camerax_flash_auto,
            R.drawable.camerax_flash_on,
            R.drawable.camerax_flash_off
        )
        const val IMAGE = 0
        const val VIDEO = 1
        /**
         * 24 dp converted to pixels once, when the companion object is initialized, and used for
         * the flash icon bounds.
         */
        val LEN_PIC = ConvertUtils.dp2px(24f)
        /**
         * @param maxSize max selected photo quantity.
         * @param mode :0,IMAGE;1,VIDEO
         */
        @JvmStatic
        fun newInstance( maxSize: Int, mode: Int = IMAGE,cameraDirection:Int = CameraSelector.LENS_FACING_FRONT): CameraxTakeFragment {
            // These keys must match the ones initDataAndEvent reads; cameraDirection defaults to
            // the front lens.
            val bundle = Bundle().apply {
                putInt("maxSize",maxSize)
                putInt("mode",mode)
                putInt("cameraDirection", cameraDirection)
            }
            val fragment = CameraxTakeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
