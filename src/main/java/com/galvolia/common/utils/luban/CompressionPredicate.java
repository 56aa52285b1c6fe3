package com.galvolia.common.utils.luban;

/**
 * Whether the image at path is compressed; an image it refuses is handed back as it is.
 */
public interface CompressionPredicate {
    /**
     * For a Uri the path is the Uri's path part. Returning false skips compression even for large
     * images.
     */
    boolean apply(String path);
}
