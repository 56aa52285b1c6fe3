/*
 * Turns the settings in its launch intent into one system intent and starts it once: either a
 * camera capture into a new file or a content pick limited to the allowed types. When that
 * returns, the chosen or captured URIs become Photo objects. select filters them against the same
 * settings and appends them after any earlier selection. The activity then finishes with RESULT_OK
 * and the list, or with RESULT_CANCELED when the list is empty. The camera file path is kept
 * across re-creation so the capture result can still be found.
 */
package com.galvolia.photos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.galvolia.common.utils.UriFileBean;
import com.galvolia.common.utils.UriFileProcessor;
import com.galvolia.photos.EasyPhotos;
import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.pick.SystemPhotoAndCropManager;
import com.galvolia.photos.utils.media.DurationUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The album and camera behind EasyPhotos: opens the system's picker (or camera) with the
 * builder's settings, keeps what those settings allow and answers with the Photo list.
 */
public class EasyPhotosActivity extends Activity {
    /**
     * Keys of the settings that AlbumBuilder writes into the launch intent.
     */
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_USE_WIDTH = "useWidth";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_SINGLE_TYPE = "singleType";
    public static final String EXTRA_VIDEO_COUNT = "videoCount";
    public static final String EXTRA_PICTURE_COUNT = "pictureCount";
    public static final String EXTRA_GIF = "gif";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_ONLY_VIDEO = "onlyVideo";
    public static final String EXTRA_VIDEO_MAX_SECOND = "videoMaxSecond";
    public static final String EXTRA_ORIGINAL = "original";
    public static final String EXTRA_SELECTED = "selected";
    private static final int RC_PICK = 1;
    /**
     * Set only in camera mode; its presence tells onActivityResult to use the file instead of the
     * returned data.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity has already started the picker, so it only restores the camera
        // path and waits for the result instead of launching again.
        if (savedInstanceState != null) {
            // The camera key is reused as the saved-state key for the path.
            cameraPath = savedInstanceState.getString(EXTRA_CAMERA);
            return;
        }
        Intent settings = getIntent();
        Intent intent;
        try {
            if (settings.getBooleanExtra(EXTRA_CAMERA, false)) {
                File file = SystemPhotoAndCropManager.createCameraFile();
                cameraPath = file.getAbsolutePath();
                // With EXTRA_OUTPUT the camera writes the image into the file rather than into the
                // result intent, and the grant flags let the camera app write through the URI.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Multiple selection is requested only when more than one item may be picked; the
                // picker is not given the exact count, which select enforces.
                intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, settings.getIntExtra(EXTRA_COUNT, 1) > 1);
                if (settings.getBooleanExtra(EXTRA_ONLY_VIDEO, false)) {
                    intent.setType("video/*");
                } else if (settings.getBooleanExtra(EXTRA_VIDEO, false)) {
                    intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                } else {
                    intent.setType("image/*");
                }
            }
            startActivityForResult(intent, RC_PICK);
        } catch (Exception e) {
            ToastUtils.showShort("相册打开失败");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_CAMERA, cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        // Camera mode ignores the result data and takes the file it asked the camera to fill.
        if (resultCode == RESULT_OK && cameraPath != null) {
            uris.add(UriUtils.file2Uri(new File(cameraPath)));
        } else if (resultCode == RESULT_OK && data != null) {
            // A multi-select answer lists its items in ClipData; a single pick may come only
            // through getData, which is read only when there is no ClipData.
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (clip == null && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<Photo> photos = select(uris);
        // An earlier selection alone still answers RESULT_OK, even if the pick was cancelled.
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        }
        finish();
    }

    /**
     * Keeps the earlier selection, then each new item that the gif, video length, single type and
     * count settings allow.
     */
    private ArrayList<Photo> select(ArrayList<Uri> uris) {
        Intent settings = getIntent();
        ArrayList<Photo> photos = new ArrayList<>();
        // The earlier selection counts toward count but not toward the video or picture limits.
        ArrayList<Photo> selected = settings.getParcelableArrayListExtra(EXTRA_SELECTED);
        if (selected != null) {
            photos.addAll(selected);
        }
        int count = settings.getIntExtra(EXTRA_COUNT, 1);
        int maxVideos = settings.getIntExtra(EXTRA_VIDEO_COUNT, count);
        int maxPictures = settings.getIntExtra(EXTRA_PICTURE_COUNT, count);
        // Seconds become milliseconds to match Photo.duration; the default, Integer.MAX_VALUE /
        // 1000, is 2147483 seconds, so without the setting nearly any length passes.
        long maxDuration = settings.getIntExtra(EXTRA_VIDEO_MAX_SECOND, Integer.MAX_VALUE / 1000) * 1000L;
        int videos = 0;
        int pictures = 0;
        String firstKind = null;
        for (Uri uri : uris) {
            Photo photo = toPhoto(uri, settings.getBooleanExtra(EXTRA_USE_WIDTH, false));
            boolean video = photo.type != null && photo.type.startsWith("video");
            // GIFs are kept unless the setting is false.
            if (!settings.getBooleanExtra(EXTRA_GIF, true) && "image/gif".equals(photo.type)) {
                continue;
            }
            if (video && photo.duration > maxDuration) {
                ToastUtils.showShort("视频时长不能超过" + maxDuration / 1000 + "秒");
                continue;
            }
            String kind = video ? "video" : "image";
            // The first item that passes the gif and length checks fixes the kind, even if the
            // count limits drop it later.
            firstKind = firstKind == null ? kind : firstKind;
            if (settings.getBooleanExtra(EXTRA_SINGLE_TYPE, false) && !kind.equals(firstKind)) {
                continue;
            }
            // Counters grow only while the total still has room, and they also grow for items that
            // then fail their limit. With count 3 and a video limit of 1, a second video makes
            // videos 2 and is dropped, while pictures can still fill the rest.
            if (photos.size() >= count || (video ? ++videos > maxVideos : ++pictures > maxPictures)) {
                continue;
            }
            // Every kept new item gets the same original flag; earlier selected items keep their
            // own.
            photo.selectedOriginal = settings.getBooleanExtra(EXTRA_ORIGINAL, false);
            photos.add(photo);
        }
        return photos;
    }

    private Photo toPhoto(Uri uri, boolean useWidth) {
        UriFileBean bean = UriFileProcessor.getUriFileBeanByUri(uri);
        String path = bean.getFilePath();
        // Uses the file's last-modified time, or the current time when no path is known, both in
        // seconds.
        long time = path != null ? new File(path).lastModified() / 1000 : System.currentTimeMillis() / 1000;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only with useWidth are the image bounds decoded; otherwise width and height stay 0.
        if (useWidth) {
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Negative bounds from a failed decode clamp to 0; orientation is always 0, and duration
        // is read only when there is a file path.
        return new Photo(bean.getDisplayName(), uri, path, time, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0),
                0, bean.getFileSize(), path != null ? DurationUtils.getDuration(path) : 0, bean.getMimeType());
    }
}
