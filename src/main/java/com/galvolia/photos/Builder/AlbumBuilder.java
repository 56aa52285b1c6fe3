package com.galvolia.photos.Builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.ui.EasyPhotosActivity;

import java.util.ArrayList;

/**
 * Settings of one album or camera launch; start(requestCode) opens EasyPhotosActivity for a result
 * from the fragment or activity it was made for.
 */
public class AlbumBuilder {
    private final Activity activity;
    private final Fragment fragment;
    private final Intent intent;

    public AlbumBuilder(Activity activity, Fragment fragment, boolean camera, boolean useWidth) {
        this.activity = activity;
        this.fragment = fragment;
        // The context comes from the activity, else from the fragment, which must then be attached
        // or requireContext throws.
        intent = new Intent(activity != null ? activity : fragment.requireContext(), EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera)
                .putExtra(EasyPhotosActivity.EXTRA_USE_WIDTH, useWidth);
    }

    /**
     * At most videoCount videos and pictureCount pictures; singleType keeps one pick to one kind.
     */
    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        intent.putExtra(EasyPhotosActivity.EXTRA_SINGLE_TYPE, singleType)
                .putExtra(EasyPhotosActivity.EXTRA_VIDEO_COUNT, videoCount)
                .putExtra(EasyPhotosActivity.EXTRA_PICTURE_COUNT, pictureCount);
        // The total limit is the sum, e.g. 3 videos and 9 pictures allow 12 items.
        return setCount(videoCount + pictureCount);
    }

    public AlbumBuilder setCount(int count) {
        intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
        return this;
    }

    public AlbumBuilder setGif(boolean showGif) {
        intent.putExtra(EasyPhotosActivity.EXTRA_GIF, showGif);
        return this;
    }

    public AlbumBuilder setVideo(boolean showVideo) {
        intent.putExtra(EasyPhotosActivity.EXTRA_VIDEO, showVideo);
        return this;
    }

    public AlbumBuilder onlyVideo() {
        intent.putExtra(EasyPhotosActivity.EXTRA_ONLY_VIDEO, true);
        // Only-video implies that videos are shown.
        return setVideo(true);
    }

    /**
     * Seconds; longer videos are left out of the result with a toast.
     */
    public AlbumBuilder setVideoMaxSecond(int seconds) {
        intent.putExtra(EasyPhotosActivity.EXTRA_VIDEO_MAX_SECOND, seconds);
        return this;
    }

    /**
     * When isChecked, the picked items come back marked as originals.
     */
    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        // usable false turns the original mark off even when isChecked.
        intent.putExtra(EasyPhotosActivity.EXTRA_ORIGINAL, isChecked && usable);
        return this;
    }

    /**
     * Items already chosen; they come back first, followed by the new picks.
     */
    public AlbumBuilder setSelectedPhotos(ArrayList<Photo> selectedPhotos, boolean isSequential) {
        // The earlier items are kept in full, even beyond the count.
        intent.putParcelableArrayListExtra(EasyPhotosActivity.EXTRA_SELECTED, selectedPhotos);
        return this;
    }

    public void start(int requestCode) {
        // The result goes to the fragment when one was given, else to the activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
