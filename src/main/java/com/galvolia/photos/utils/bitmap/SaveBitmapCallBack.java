package com.galvolia.photos.utils.bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Outcome of saving a bitmap to a file.
 */
public interface SaveBitmapCallBack {
    void onSuccess(File file);

    void onIOFailed(IOException exception);

    void onCreateDirFailed();
}
