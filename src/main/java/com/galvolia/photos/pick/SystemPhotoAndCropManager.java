/*
 * Starts the system camera, gallery picker and crop activities on behalf of a fragment and tracks
 * the file each writes to. Capture and crop outputs are temporary .png files in
 * DEFAULT_PICTURE_DIR. The path of the latest one is kept in picturePath, which the fragment reads
 * back in onActivityResult, so each launch overwrites the previous path. Results return to the
 * fragment under the public request codes. Crop output targets a user-id-prefixed uri, while read
 * and write access to the plain uri is granted to every activity that can handle the crop intent.
 */
package com.galvolia.photos.pick;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class SystemPhotoAndCropManager {
    /**
     * Cache directory, external storage first, plus the standard Pictures subfolder; computed once
     * when the class loads.
     */
    public static final String DEFAULT_PICTURE_DIR = PathUtils.getCachePathExternalFirst() + File.separator + Environment.DIRECTORY_PICTURES;

    /**
     * Request codes for this class's launches, matched in PickerFragment.onActivityResult; they
     * must not clash with that fragment's own codes.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    public static final int PHOTO_REQUEST_CUT = 3;// 结果
    public static final int PHOTO_REQUEST_WATERMARK = 4;// 结果


    /**
     * Path of the last capture or crop file created; null until takePicture or getCropIntent runs.
     */
    private String picturePath;

    /**
     * Launching fragment; each start is skipped when it is null, though picturePath is still
     * updated.
     */
    private Fragment fragment;


    public SystemPhotoAndCropManager(Fragment fragment) {
        this.fragment = fragment;
    }

    static {
        // Creates the directory once per class load so createTempFile has somewhere to write.
        FileUtils.createOrExistsDir(DEFAULT_PICTURE_DIR);
    }

    // 拍照获取图片
    public void takePicture() {
        try {
            // 调用系统的拍照功能
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is created and its path stored before launch, so the result handler knows
            // where the camera wrote and can delete it on cancel.
            File savePath = createCameraFile();
           picturePath = savePath.getAbsolutePath();//将图片的输出路径存放起来
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(savePath));
            // The grants let the camera app write to the provider uri handed over as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fragment != null) {
                fragment.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a failed temp file or no camera activity, ends in this toast
            // and no result arrives.
            ToastUtils.showShort("相机硬件不存在！");
        }
    }

    // 选择照片
    public void selectPhoto() {
        try{
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (fragment != null) {
                fragment.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            ToastUtils.showShort("相册打开失败");
        }
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void startPhotoZoom(Uri uri, int size, String cropStyle) {
        // Square crop: size 200 becomes a 200 by 200 request.
        startPhotoZoom(uri, size, size, cropStyle);
    }

    // 调用系统裁剪
    public void startPhotoZoom(Uri uri, int width, int height, String cropStyle) {
        try {
            Intent intent = getCropIntent(uri, width, height, cropStyle);
            if (fragment != null) {
                fragment.startActivityForResult(intent, PHOTO_REQUEST_CUT);
            }
        } catch (Exception e) {
            // A failure building or starting the crop intent, such as a null cropStyle or a failed
            // temp file, is caught here and shown as a toast.
            e.printStackTrace();
            ToastUtils.showShort("文件裁剪失败");
        }
    }

    public Intent getCropIntent(Uri uri, int width, int height, String cropStyle) throws IOException {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // Only the two known styles add sizing extras; any other style leaves the crop size to the
        // crop app.
        if (cropStyle.equals("CustomMultipleSelection")) {
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                // For this manufacturer the aspect values are scaled by 5 and the ratio is kept;
                // e.g. 200 by 200 sends aspect 1000:1000 with output 200 by 200.
                intent.putExtra("aspectX", width * 5);
                intent.putExtra("aspectY", height * 5);
            } else {
                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);
            }
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
        } else if (cropStyle.equals("SingleCamera")) {
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("scale", true);
        }
        intent.putExtra("return-data", false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && uri.toString().contains("utilcode")) //针对7.0FileProvider的处理
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Creating the crop file replaces picturePath, so after a camera crop the capture's path
        // is no longer held here.
        File cropFile = createCropFile();
        picturePath = cropFile.getAbsolutePath();

        Uri cropUri = UriUtils.file2Uri(cropFile);
        // 输出Uri的authority前加上当前用户id
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri.buildUpon().encodedAuthority("" + getCallingUserId() + "@" + cropUri.getEncodedAuthority()).build());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        Intent chooseIntent = Intent.createChooser(intent, "图片裁剪");
        // Grants go on the unprefixed cropUri to every activity matching the raw crop intent,
        // before the chooser wrapping it is returned.
        List<ResolveInfo> resInfoList = Utils.getApp().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Utils.getApp().grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
         return chooseIntent;
    }

    public static File createCropFile() throws IOException {
        File dir = new File(DEFAULT_PICTURE_DIR);
        // createTempFile adds random characters between prefix and suffix, so names stay unique
        // within one millisecond; it throws IOException if the directory is missing or not
        // writable.
        return File.createTempFile("Crop_" + System.currentTimeMillis(), ".png", dir);
    }

    public static File createCameraFile() throws IOException {
        File dir = new File(DEFAULT_PICTURE_DIR);
        return File.createTempFile("Capture_" + System.currentTimeMillis(), ".png", dir);
    }

    /**
     * Unlike the two creators above, it returns null instead of throwing when the file cannot be
     * made.
     */
    public static File createImageFile() {
        File dir = new File(DEFAULT_PICTURE_DIR);
        File result = null;
        try {
            result = File.createTempFile("Image_" + System.currentTimeMillis(), ".png", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Calls UserHandle's hidden static getCallingUserId by reflection; the receiver argument is
     * ignored for a static method, and the result stays 0 when lookup or invocation fails.
     */
    private int getCallingUserId() {
        int userid = 0;
        try {
            userid = (Integer) UserHandle.class.getMethod("getCallingUserId").invoke(UserHandle.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return userid;
    }
}
