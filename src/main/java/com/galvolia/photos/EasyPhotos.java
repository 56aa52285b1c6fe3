package com.galvolia.photos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvolia.photos.Builder.AlbumBuilder;

/**
 * Entry to the album and the camera. The started screen finishes with RESULT_OK and the picked
 * items as an ArrayList of Photo under RESULT_PHOTOS.
 */
public class EasyPhotos {
    /**
     * Key of the result list; set only with RESULT_OK and at least one item.
     */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth) {
        // A fragment launch delivers the result to the fragment's onActivityResult.
        return new AlbumBuilder(null, fragment, false, useWidth);
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth) {
        return new AlbumBuilder(activity, null, false, useWidth);
    }

    /**
     * A camera launch returns the one picture taken into a new file.
     */
    public static AlbumBuilder createCamera(FragmentActivity activity, boolean useWidth) {
        return new AlbumBuilder(activity, null, true, useWidth);
    }
}
