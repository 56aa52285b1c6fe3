package com.galvolia.preview.pdf;

/**
 * Values for the sourceType argument; PdfPreviewFragment handles file, uri and asset, and any
 * other value, including bytes, yields no document.
 */
public class PdfConstants {
    /**
     * 通过 File 加载 pdf
     */
    public static final String SOURCE_TYPE_FILE = "file";

    /**
     * 通过 Uri 加载 pdf
     */
    public static final String SOURCE_TYPE_URI = "uri";

    /**
     * 通过 字节 加载 pdf
     */
    public static final String SOURCE_TYPE_BYTES = "bytes";

    /**
     * 通过 Asset 加载 pdf
     */
    public static final String SOURCE_TYPE_ASSET = "asset";
}
