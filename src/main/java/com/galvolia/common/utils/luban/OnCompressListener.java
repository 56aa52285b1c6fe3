package com.galvolia.common.utils.luban;

import java.io.File;

/**
 * Progress of an asynchronous compression, called on the main thread for each image.
 */
public interface OnCompressListener {
    /**
     * Called once for each source, before that source's result or error.
     */
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
