/*
 * Exposes the pick, capture and file-selection entry points of the package through a lazily
 * created shared instance. Its select limit, select mode and camera flag persist between calls.
 * Every launching method casts the given Activity to FragmentActivity, gets the single tag-bound
 * PickerFragment from PickerFragment.bindActivity, and hands it the listener and options. The
 * fragment starts the other activity and later calls the listener from its onActivityResult. Mode
 * and limit must be set before the fragment starts an album pick, because the fragment reads them
 * back from getInstance() at that moment.
 */
package com.galvolia.photos.pick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galvolia.photos.models.album.entity.Photo;

import java.io.File;
import java.util.List;

public class AndroidFilePicker {

    /**
     * 选择模式
     */
    public interface Select_Mode {
        //单选
        int MODE_SINGLE = 0;
        //多选
        int MODE_MULTI = 1;
    }

    /**
     * Log tag read only by galleryAddPic.
     */
    private static final String TAG = "AndroidImagePicker";
    /**
     * volatile so the double-checked locking in getInstance never publishes a reference before the
     * constructor's field writes are visible to other threads.
     */
    private static volatile AndroidFilePicker mInstance;

    //图片选择的最大数
    private int selectLimit = 9;
    //图片选择模式
    private int selectMode = Select_Mode.MODE_MULTI;
    /**
     * Set by pickSingle and pickMulti from their isShowCamera argument and read through
     * isShouldShowCamera.
     */
    private boolean shouldShowCamera = true;
    /**
     * Public and directly writable; pickSingle, pickMulti and pickVideoFile reset it to false
     * before launching.
     */
    public  boolean cropMode=false;

    /**
     * 单例获取实例
     */
    public static AndroidFilePicker getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (AndroidFilePicker.class) {
                if (mInstance == null) {
                    mInstance = new AndroidFilePicker();
                }
            }
        }
        return mInstance;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * No range check: the value goes unchanged to the album as its limit in multi mode, and
     * pickMulti overwrites it on each call.
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectMode() {
        return selectMode;
    }

    private void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }

    private void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    /**
     * Public, so separate instances can be built, but PickerFragment reads mode and limit only
     * from getInstance(), so settings on any other instance do not reach the album.
     */
    public AndroidFilePicker() {
    }

    /**
     * 添加图片到系统相册
     */
    public static void galleryAddPic(Context context, String path) {
        // Asks the media scanner, by broadcast, to index the file at path so it shows in the
        // gallery; path is wrapped as a file Uri without checking that the file exists.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        Log.i(TAG, "=====MediaScan:" + path);
    }

    public interface OnCustomMediaPickCompleteListener {
        void onComplete(List<Photo> imageFiles);
    }

    /**
     * 单选
     */
    public void pickSingle(Activity activity, boolean isShowCamera, OnCustomMediaPickCompleteListener listener) {
        // Single mode makes startPickByCustom cap the album at 1 whatever selectLimit holds;
        // selectLimit itself is left unchanged for later multi picks.
        setSelectMode(Select_Mode.MODE_SINGLE);
        setShouldShowCamera(isShowCamera);
        cropMode=false;
        // bindActivity returns null only for a null activity; an Activity that is not a
        // FragmentActivity fails earlier, at the cast, with ClassCastException.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startPickByCustom(listener);
        }
    }

    /**
     * 选择多张
     */
    public void pickMulti(Activity activity, int limit, boolean isShowCamera, OnCustomMediaPickCompleteListener listener) {
        setSelectMode( Select_Mode.MODE_MULTI);
        setShouldShowCamera(isShowCamera);
        // The limit is stored on this instance and read back by the fragment through
        // getInstance(); e.g. limit 5 in multi mode gives the album a limit of 5.
        setSelectLimit(limit);
        cropMode=false;
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startPickByCustom(listener);
        }
    }


    /**
     * 自定义Camera  启动相机
     *
     * @param width
     * @param height
     * @param listener
     */
    public void customCameraTake(Activity activity, int width, int height, OnCustomMediaPickCompleteListener listener) {
        // The fragment stores listener in the same field that receives album-pick results from
        // pickSingle and pickMulti.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.customCameraTake(width, height,listener);
        }
    }

    /**
     * withCrop tells whether uri points to the crop output file rather than to the raw capture or
     * gallery item.
     */
    public interface OnNativePickCompleteListener {
        /**
         * withCrop  表示有没有剪切  Uri  文件
         */
        void onNativePickComplete(boolean withCrop, Uri uri);
    }

    /**
     * 视频选择
     *
     * @param activity
     * @param listener
     */
    public void pickVideoFile(Activity activity, OnCustomMediaVideoCompleteListener listener, int maxSecond) {
        // maxSecond is the maximum video length handed to the album builder.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        // Reset before the fragment is checked, so it is cleared even when no pick starts.
        cropMode=false;
        if (fragment != null) {
            fragment.startVideoCustom(listener, maxSecond);
        }
    }

    /**
     * Receives the gallery item's uri unchanged when a watermark pick finishes.
     */
    public interface OnNativeWaterMarkListener {
        void onNativeWaterMark(Uri uri);
    }

    /**
     * 系统拍照是否裁剪
     *
     * @param activity
     * @param isCrop
     * @param listener
     */
    public void nativeTakePicture(Activity activity, boolean isCrop, int imageSize, OnNativePickCompleteListener listener) {
        // isCrop routes a successful capture through the system crop screen at imageSize by
        // imageSize before the listener is called; e.g. 300 requests a 300 by 300 output.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativeTakePhoto(isCrop, imageSize, listener);
        }
    }

    /**
     * Same as the longer overload with isCrop false; the size 0 is never read because no crop is
     * started.
     */
    public void nativeTakePicture(Activity activity, OnNativePickCompleteListener listener) {
        PickerFragment fragment = (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativeTakePhoto(false, 0, listener);
        }
    }

    /**
     * 系统图像界面
     *
     * @param activity
     * @param isCrop
     * @param listener
     */
    public void nativePickPhoto(Activity activity, boolean isCrop, int imageSize, OnNativePickCompleteListener listener) {
        // Gallery pick; with isCrop the chosen image is cropped to an imageSize square and the
        // listener gets the crop file's uri, otherwise the picked uri.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativePickPhoto(isCrop, imageSize, listener);
        }
    }

    /**
     * 水印图片
     *
     * @param activity
     * @param isCrop
     * @param listener
     */
    public void nativePickPhoto(Activity activity, boolean isCrop, OnNativeWaterMarkListener listener) {
        // The fragment takes isCrop as its watermark flag: true sends the result to listener,
        // false routes it to the fragment's stored OnNativePickCompleteListener instead.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativePickPhotoAndWaterMark(isCrop, listener);
        }
    }

    /**
     * 调用系统图像界面
     *
     * @param activity
     * @param listener
     */
    public void nativePickPhoto(Activity activity, OnNativePickCompleteListener listener) {
        // No crop, so the size 0 is not read.
        PickerFragment fragment = (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativePickPhoto(false, 0, listener);
        }
    }

    /**
     * Receives the uri returned for a file picked through ACTION_GET_CONTENT.
     */
    public interface OnNativeFilePickCompleteListener {
        /**
         * Uri  文件
         */
        void onNativePickComplete(Uri uri);
    }

    /**
     * 系统界面
     *
     * @param activity
     * @param listener
     */
    public void nativePickFile(Activity activity, String screeningType, OnNativeFilePickCompleteListener listener) {
        // screeningType is the MIME filter; null or empty means any type.
        PickerFragment fragment =
                (PickerFragment) PickerFragment.bindActivity((FragmentActivity) activity);
        if (fragment != null) {
            fragment.startNativePickFile(listener, screeningType);
        }
    }


    /**
     * Gets the uri of the first item in the album's result list.
     */
    public interface OnCustomMediaVideoCompleteListener {
        void onCompleteVideo(Uri video);
    }
}
