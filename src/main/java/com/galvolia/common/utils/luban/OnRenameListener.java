package com.galvolia.common.utils.luban;

/**
 * The name of the compressed file, given the source's path.
 */
public interface OnRenameListener {
    /**
     * The returned name is used as is in the target folder, also for copied uncompressed content.
     */
    String rename(String filePath);
}
