/*
 * Headless fragment that launches album, camera, gallery, crop and document activities and routes
 * each result back to a listener stored in one of its fields. AndroidFilePicker obtains it through
 * bindActivity and calls one start method, which records the listener and options such as withCrop
 * and imageSize, then starts an activity with a request code. onActivityResult switches on that
 * code and calls the matching listener. Codes come from two sources, the 143x constants here and
 * the 1 to 4 codes of SystemPhotoAndCropManager, so all must stay distinct. Capture and crop file
 * paths live in the shared manager, whose picturePath is read when the result arrives.
 */
package com.galvolia.photos.pick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvolia.common.base.BaseFragment;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.galvolia.photos.Builder.AlbumBuilder;
import com.galvolia.photos.EasyPhotos;
import com.galvolia.photos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class PickerFragment extends BaseFragment {
    //照片选择
    private static final int RC_CHOOSE_PHOTO = 1432;
    //文件选择
    private static final int RC_CHOOSE_FILE = 1434;
    //拍照采集
    private static final int RC_CUSTOM_CAMERA = 1435;
    //视频选择
    private static final int RC_CHOOSE_VIDEO = 1436;
    /**
     * Tag under which bindActivity finds an existing instance, so repeated calls reuse one
     * fragment per activity.
     */
    private static final String TAG_PICK = "PickerFragment";
    /**
     * Created in onCreate, so a fragment from newInstance must be attached before any start method
     * runs; bindActivity ensures this.
     */
    private SystemPhotoAndCropManager pictureAndCropManager;
    /**
     * One listener per result type; each start method overwrites only its own field, so only the
     * latest caller of a kind is notified.
     */
    private AndroidFilePicker.OnCustomMediaVideoCompleteListener videoPickCompleteListener;
    private AndroidFilePicker.OnNativePickCompleteListener nativePickCompleteListener;
    private AndroidFilePicker.OnCustomMediaPickCompleteListener onCustomMediaPickCompleteListener;
    private AndroidFilePicker.OnNativeWaterMarkListener nativeWaterMarkListener;
    private AndroidFilePicker.OnNativeFilePickCompleteListener filePickCompleteListener;
    /**
     * withCrop, imageSize and isWaterMark are set by the start methods and read in
     * onActivityResult to choose between cropping, watermark delivery and plain delivery.
     */
    private boolean withCrop = false;
    private int imageSize = 200;
    private boolean isWaterMark=false;

    /**
     * Returns null only for a null activity.
     */
    public static Fragment bindActivity(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_PICK);
        if (fragment == null) {
            fragment = newInstance();
            // executePendingTransactions runs the add at once, so onCreate has created
            // pictureAndCropManager before the caller starts a pick.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG_PICK).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view; the fragment exists only to start activities and receive their results.
        return null;
    }

    public static PickerFragment newInstance() {
        PickerFragment fragment = new PickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager gets this fragment so its startActivityForResult calls come back to
        // onActivityResult here.
        pictureAndCropManager = new SystemPhotoAndCropManager(this);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode alone selects the branch; results with any other code are ignored.
        switch (requestCode) {
            case RC_CHOOSE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    // The album returns its selection as a parcelable list under this key, read
                    // only on RESULT_OK.
                    ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    onCustomMediaPickCompleteListener.onComplete(selectedPhotos);
                }
                break;
            }
            case RC_CUSTOM_CAMERA: {
                break;
            }

            case SystemPhotoAndCropManager.PHOTO_REQUEST_TAKEPHOTO: {
                // On cancel, the capture file created before launch is deleted.
                if (resultCode == Activity.RESULT_CANCELED) {
                    FileUtils.delete(pictureAndCropManager.getPicturePath());
                } else if (resultCode == Activity.RESULT_OK) {
                    // With crop, the captured file goes to the crop screen; startPhotoZoom
                    // replaces picturePath with a new crop file, which the PHOTO_REQUEST_CUT
                    // branch later returns.
                    if (withCrop) {
                        pictureAndCropManager.startPhotoZoom(UriUtils.file2Uri(new File(pictureAndCropManager.getPicturePath())), imageSize, "CustomMultipleSelection");
                    } else {
                        if (nativePickCompleteListener != null) {
                            // withCrop is false on this path, so the listener learns it gets the
                            // raw capture.
                            nativePickCompleteListener.onNativePickComplete(withCrop, UriUtils.file2Uri(new File(pictureAndCropManager.getPicturePath())));
                        }
                    }
                }
                break;
            }
            case SystemPhotoAndCropManager.PHOTO_REQUEST_GALLERY: {
                if (resultCode == Activity.RESULT_OK) {
                    if (withCrop) {
                        // The picked content uri is cropped to an imageSize square; e.g. 200 gives
                        // outputX and outputY of 200.
                        pictureAndCropManager.startPhotoZoom(data.getData(), imageSize, "CustomMultipleSelection");
                    }else {
                        if (isWaterMark) {
                            // Cleared as soon as a watermark result is delivered, so the next
                            // plain gallery result goes to nativePickCompleteListener.
                            isWaterMark = false;
                            if (nativeWaterMarkListener != null) {
                                nativeWaterMarkListener.onNativeWaterMark(data.getData());
                            }
                        } else {
                            if (nativePickCompleteListener != null) {
                                nativePickCompleteListener.onNativePickComplete(withCrop, data.getData());
                            }
                        }
                    }
                }
                break;
            }
            case SystemPhotoAndCropManager.PHOTO_REQUEST_CUT: {
                if (resultCode == Activity.RESULT_OK) {
                    if (nativePickCompleteListener != null) {
                        // picturePath now names the crop file made by getCropIntent; withCrop is
                        // true on every path in this class that starts a crop.
                        nativePickCompleteListener.onNativePickComplete(withCrop, UriUtils.file2Uri(new File(pictureAndCropManager.getPicturePath())));
                    }
                } else {
                    // On cancel or failure the crop output file is deleted.
                    FileUtils.delete(pictureAndCropManager.getPicturePath());
                }
                break;
            }
            case RC_CHOOSE_FILE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (filePickCompleteListener != null) {
                        // Delivers the picked document's uri as returned, with no type check.
                        filePickCompleteListener.onNativePickComplete(data.getData());
                    }
                }
                break;
            }

            case RC_CHOOSE_VIDEO: {
                if (resultCode == Activity.RESULT_OK) {
                    if (videoPickCompleteListener != null) {
                        // Only the first element is used; the album was opened with a count of 1.
                        ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                        videoPickCompleteListener.onCompleteVideo(selectedPhotos.get(0).uri);
                    }
                }
                break;
            }

            case SystemPhotoAndCropManager.PHOTO_REQUEST_WATERMARK:
            {
                if (resultCode == Activity.RESULT_OK) {
                    if (nativePickCompleteListener != null) {
                        // Results under this code go to nativePickCompleteListener with withCrop
                        // reported as false.
                        nativePickCompleteListener.onNativePickComplete(false, data.getData());
                    }
                }
                break;
            }
        }
    }

    public void startPickByCustom(AndroidFilePicker.OnCustomMediaPickCompleteListener listener) {
        this.onCustomMediaPickCompleteListener = listener;
        // Read from the singleton at launch time, so pickSingle or pickMulti must run first; e.g.
        // MODE_MULTI with limit 9 passes 9, MODE_SINGLE passes 1.
        int selectLimitValue =AndroidFilePicker.getInstance().getSelectLimit();
        if (AndroidFilePicker.getInstance().getSelectMode() == AndroidFilePicker.Select_Mode.MODE_SINGLE) {
            selectLimitValue = 1;
        }

        AlbumBuilder album = EasyPhotos.createAlbum(this, false, false);
        // The computed limit is the third argument here; the selection comes back under
        // RC_CHOOSE_PHOTO.
        album.complexSelector(false, 0, selectLimitValue);
        album.setGif(true);
        album.setVideo(false);
        album.setOriginalMenu(true, true, "");
        album.start(RC_CHOOSE_PHOTO);
    }

    public void startVideoCustom(AndroidFilePicker.OnCustomMediaVideoCompleteListener listener, int maxSecond) {
        this.videoPickCompleteListener = listener;

        AlbumBuilder album = EasyPhotos.createAlbum(this, false, false);
        album.onlyVideo();
        album.complexSelector(true, 1, 0);
        album.setCount(1);
        // maxSecond is passed unchanged; the album result comes back under RC_CHOOSE_VIDEO.
        album.setVideoMaxSecond(maxSecond);
        album.start(RC_CHOOSE_VIDEO);
    }

    public void startNativeTakePhoto(boolean isCrop, int imageSize, AndroidFilePicker.OnNativePickCompleteListener listener) {
        // Options are stored before the permission check, so they hold even when the capture
        // starts later from the permission callback.
        this.nativePickCompleteListener = listener;
        this.withCrop = isCrop;
        this.imageSize = imageSize;
        nativeTakePhoto();
    }

    protected void nativeTakePhoto() {
        // With CAMERA granted the capture starts at once; otherwise it starts from onGranted, and
        // on denial only a toast is shown and no listener is called.
        if (PermissionUtils.isGranted("CAMERA")) {
            pictureAndCropManager.takePicture();
        } else {
            PermissionUtils.permission("CAMERA")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            pictureAndCropManager.takePicture();
                        }

                        @Override
                        public void onDenied() {
                           ToastUtils.showShort("请授予相机权限");
                        }
                    })
                    .request();
        }
    }

    public void startNativePickPhoto(boolean isCrop, int imageSize, AndroidFilePicker.OnNativePickCompleteListener listener) {
        // Without storage permission the request is made and this method reruns with the same
        // arguments on grant; the return holds the launch until then.
        if (!PermissionUtils.isGranted("STORAGE")) {
            PermissionUtils.permission("STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startNativePickPhoto(isCrop, imageSize, listener);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("请授予存储权限");
                        }
                    })
                    .request();
            return;
        }
        // Fields are set only after permission, so a denied request leaves the previous listener
        // and options in place.
        this.nativePickCompleteListener = listener;
        this.withCrop = isCrop;
        this.imageSize = imageSize;
        // An ordinary pick, whatever an earlier cancelled watermark pick left.
        this.isWaterMark = false;
        pictureAndCropManager.selectPhoto();
    }

    //获取图片
    public void startNativePickPhotoAndWaterMark(boolean isCrop, AndroidFilePicker.OnNativeWaterMarkListener listener) {
        // Same permission-then-retry pattern as startNativePickPhoto; nothing is stored until
        // permission is granted.
        if (!PermissionUtils.isGranted("STORAGE")) {
            PermissionUtils.permission("STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startNativePickPhotoAndWaterMark(isCrop, listener);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("请授予存储权限");
                        }
                    })
                    .request();
            return;
        }
        this.nativeWaterMarkListener = listener;
        // The isCrop argument is stored as the watermark flag; a watermark pick is never cropped.
        this.isWaterMark=isCrop;
        // Cleared so the gallery result takes the watermark or plain branch rather than cropping.
        this.withCrop = false;
        pictureAndCropManager.selectPhoto();
    }

    /**
     * 文件流打开，视频。音频
     * @param listener
     * @param screeningType  "image/*"  "audio/*" "video/*"  "application/**"
     */
    public void startNativePickFile(AndroidFilePicker.OnNativeFilePickCompleteListener listener,String screeningType) {
        // Same permission-then-retry pattern; the listener is stored only once permission is
        // granted.
        if (!PermissionUtils.isGranted("STORAGE")) {
            PermissionUtils.permission("STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            startNativePickFile(listener,screeningType);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("请授予存储权限");
                        }
                    })
                    .request();
            return;
        }
        this.filePickCompleteListener = listener;
        this.withCrop = false;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (!TextUtils.isEmpty(screeningType)) {
            intent.setType(screeningType);
        } else {
            intent.setType("*/*");
        }
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Started from the fragment so the result reaches this onActivityResult under
        // RC_CHOOSE_FILE.
        startActivityForResult(intent, RC_CHOOSE_FILE);
    }

    /**
     * 自定义Camera拍照
     *
     * @param width
     * @param height
     * @param listener
     */
    public void customCameraTake(int width, int height, AndroidFilePicker.OnCustomMediaPickCompleteListener listener) {
        // Stores listener in the field that RC_CHOOSE_PHOTO results are delivered to; width and
        // height are not read.
        this.onCustomMediaPickCompleteListener = listener;
    }

}
