/*
 * Compresses a byte array into a single-entry ZIP archive held in memory, and reads such an
 * archive back into a byte array. zipBytes and unzipBytes are inverses when the archive holds
 * exactly one entry. main runs that round trip on a file read from disk and prints the result.
 */
package com.pf.devops.common.utils;

import com.blankj.utilcode.util.FileIOUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * Throwing here stops instances even when the private constructor is reached by reflection.
     */
    private ZipUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 默认缓冲流大小 8K
     **/
    private static final int BUFFER_LEN = 8192;

    /***
     * 压缩字节
     * @param bytes
     * @return
     * @throws Exception
     */
    public static final byte[] zipBytes(byte[] bytes) throws Exception {
        byte[] retBytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        ZipEntry entry = new ZipEntry("zip");
        // Declares the uncompressed size up front. A null input throws NullPointerException here,
        // before anything is written.
        entry.setSize(bytes.length);
        zos.putNextEntry(entry);
        zos.write(bytes);
        zos.closeEntry();
        // Closing the ZipOutputStream writes the central directory, so toByteArray must come after
        // it; read earlier, the bytes would not form a complete archive.
        zos.close();
        retBytes = bos.toByteArray();
        bos.close();
        return retBytes;
    }

    /***
     * 解压缩字节
     * @param bytes
     * @return
     * @throws Exception
     */
    public static final byte[] unzipBytes(byte[] bytes) throws Exception {

        byte[] retBytes = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ZipInputStream zipInputStream = new ZipInputStream(bis);
        // Entry names are ignored. Each entry overwrites retBytes, so the result is the last
        // entry's data, and an archive with no entries returns null.
        while (zipInputStream.getNextEntry() != null) {
            byte[] data = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                // Returns -1 at the end of the current entry, not of the whole stream, so the
                // outer loop can move on to the next entry.
                int len = zipInputStream.read(data, 0, data.length);
                if (len == -1) {
                    break;
                }
                bos.write(data, 0, len);
            }
            retBytes = bos.toByteArray();
            bos.flush();
            bos.close();
        }
        zipInputStream.close();
        bis.close();

        return retBytes;
    }


    public static void main(String[] arg){
        try {
           byte[] bytes = FileIOUtils.readFile2BytesByStream(new File("C:\\Users\\someone\\Desktop\\crash.bin"));
            byte[] zipedBytes = zipBytes(bytes);
            byte[] unzipBytes = unzipBytes(zipedBytes);

            // ISO-8859-1 maps every byte to exactly one char, so binary content prints without
            // decoding errors.
            String result = new String(unzipBytes,"ISO-8859-1");
            System.out.println(result);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
