/*
 * Copies files behind content Uris into app-private directories, optionally compressing images on
 * the way, and writes bitmaps as JPEG files. Loading the class creates the select and cache
 * directories and puts a .nomedia file in four of them. The Uri and UriFileBean overloads build a
 * file name and then all call copyAndCompressUriImageFile(Uri, ...). That method checks that the
 * name stays inside outputDir, then picks one of three paths: a plain copy (compression off or a
 * GIF), a full decode saved by saveBitmap (extreme aspect ratios), or Luban compression. Failures
 * are logged and returned as null, and the list variants handle those nulls differently.
 */
package com.galvolia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.galvolia.common.utils.luban.CompressionPredicate;
import com.galvolia.common.utils.luban.Luban;
import com.galvolia.common.utils.luban.OnRenameListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectFileProcessor {

    private final static String TAG = "SelectFileProcessor";

    /**
     * These paths are fixed once, when the class loads, under PathUtils' external-first files
     * directory.
     */
    public final static String DIR_SELECT_VIDEO = PathUtils.getFilesPathExternalFirst() + File.separator + "selectVideo";
    public final static String DIR_SELECT_IMAGE = PathUtils.getFilesPathExternalFirst() + File.separator + "selectImage";
    public final static String DIR_SELECT_FILE = PathUtils.getFilesPathExternalFirst() + File.separator + "selectFile";
    public final static String DIR_WEBCACHE_FILE = PathUtils.getFilesPathExternalFirst() + File.separator + "webCache";
    public final static String DIR_TEMPCACHE_FILE = PathUtils.getCachePathExternalFirst();

    static {
        FileUtils.createOrExistsDir(DIR_SELECT_VIDEO);
        FileUtils.createOrExistsDir(DIR_SELECT_IMAGE);
        FileUtils.createOrExistsDir(DIR_SELECT_FILE);
        FileUtils.createOrExistsDir(DIR_TEMPCACHE_FILE);
        FileUtils.createOrExistsDir(DIR_WEBCACHE_FILE);
        // A .nomedia file tells the Android media scanner to skip its directory, so copied media
        // stays out of gallery apps. The temp cache directory gets none.
        FileUtils.createOrExistsFile(new File(DIR_SELECT_VIDEO, ".nomedia"));
        FileUtils.createOrExistsFile(new File(DIR_SELECT_IMAGE, ".nomedia"));
        FileUtils.createOrExistsFile(new File(DIR_SELECT_FILE, ".nomedia"));
        FileUtils.createOrExistsFile(new File(DIR_WEBCACHE_FILE, ".nomedia"));
    }

    /**
     * 复制压缩
     *
     * @param uriFileBean 文件信息
     * @param outputDir   输出文件的路径
     * @param divideH     尺寸参数,开启压缩时须大于0
     * @param divideV     尺寸参数,开启压缩时须大于0
     * @param compress    是否开启压缩
     * @return 新文件路径
     */
    public static String copyAndCompressUriImageFile(UriFileBean uriFileBean, String outputDir, int divideH, int divideV, boolean compress) {
        if (uriFileBean == null || uriFileBean.getUri() == null) {
            return null;
        }

        String fileName = uriFileBean.getFileName();
        // Prefixing the current milliseconds keeps repeated copies of the same file apart. "a.jpg"
        // becomes the millisecond count followed directly by "a.jpg", with no separator.
        fileName = System.currentTimeMillis() + fileName;
        return copyAndCompressUriImageFile(uriFileBean.getUri(), outputDir, fileName, divideH, divideV, compress);
    }

    public static List<String> copyAndCompressUriImageFile(List<UriFileBean> uriFileBeanList, String outputDir, int divideH, int divideV, boolean compress) {
        List<String> resultList = new ArrayList<String>();
        // Entries whose copy returned null or empty are dropped, so the result can be shorter than
        // the input and indexes may not line up. uriFileBeanList must not be null.
        for (int i = 0; i < uriFileBeanList.size(); i++) {
            String copyAndCompressUri = copyAndCompressUriImageFile(uriFileBeanList.get(i), outputDir, divideH, divideV, compress);
            if (!TextUtils.isEmpty(copyAndCompressUri)){
                resultList.add(copyAndCompressUri);
            }
        }
        return resultList;
    }

    public static List<String> copyAndCompressUriImage(List<Uri> imageUriList, String outputDir, int divideH, int divideV, boolean compress) {
        List<String> resultList = new ArrayList<String>();

        for (int i = 0; i < imageUriList.size(); i++) {
            // Each Uri is first turned into a UriFileBean by UriFileProcessor; failed entries are
            // filtered out as in the overload above.
            UriFileBean uriFileBean = UriFileProcessor.getUriFileBeanByUri(imageUriList.get(i));
            String copyAndCompressUri = copyAndCompressUriImageFile(uriFileBean, outputDir, divideH, divideV, compress);
            if (!TextUtils.isEmpty(copyAndCompressUri)){
                resultList.add(copyAndCompressUri);
            }
        }
        return resultList;
    }

    public static String copyAndCompressUriImage(Uri imageUri, String outputDir, int divideH, int divideV, boolean compress) {

        UriFileBean uriFileBean = UriFileProcessor.getUriFileBeanByUri(imageUri);

        String copyAndCompressUri = copyAndCompressUriImageFile(uriFileBean, outputDir, divideH, divideV, compress);
        if (TextUtils.isEmpty(copyAndCompressUri)) {
            return null;
        }
        return copyAndCompressUri;
    }

    /**
     * 复制压缩 Uri文件
     *
     * @param fileUri     文件uri
     * @param outputDir   输出文件的路径
     * @param finalFileName   新文件名
     * @param divideH     尺寸参数,开启压缩时须大于0
     * @param divideV     尺寸参数,开启压缩时须大于0
     * @param compress    是否开启压缩
     * @return 新文件路径
     */
    public static String copyAndCompressUriImageFile(Uri fileUri, String outputDir, String finalFileName, int divideH, int divideV, boolean compress) {
        if (fileUri == null) {
            return null;
        }
        // Rejects names that would resolve outside outputDir, such as "../x.jpg". A null name
        // passes this check.
        if (!isInsideDir(outputDir, finalFileName)) {
            Log.e(TAG, "文件名无效：" + finalFileName);
            return null;
        }
        // GIF files are copied byte for byte even when compress is true, so their animation is
        // kept.
        if (compress == false || isGifFile(fileUri)) {
            return copyPublicFileToPrivate(fileUri, outputDir, finalFileName);
        } else {
            // This check runs before the try block, so non-positive sizes raise a RuntimeException
            // to the caller instead of returning null.
            if (divideV <= 0 || divideH <= 0) {
                throw new RuntimeException("长度宽度不能小于等于0");
            }

            try {
                BitmapFactory.Options boundOptions = new BitmapFactory.Options();
                // The first decode with inJustDecodeBounds reads only outWidth and outHeight,
                // without allocating pixels. If the file descriptor cannot be opened or decoded,
                // the method returns null.
                boundOptions.inJustDecodeBounds = true;
                Rect rect = new Rect(0, 0, 0, 0);
                try {
                    BitmapFactory.decodeFileDescriptor(AndroidQFileUtils.getAssetFileDescriptor(fileUri).getFileDescriptor(), rect, boundOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // 长宽比过大的图片不走Luban压缩，直接解码保存
                if (((float) boundOptions.outWidth / boundOptions.outHeight) > 2.5 || ((float) boundOptions.outHeight / boundOptions.outWidth) > 2.5) {

                    BitmapFactory.Options compressOptions = new BitmapFactory.Options();
                    // inSampleSize 1 decodes at full resolution. saveBitmap then writes a JPEG at
                    // quality 85 under finalFileName, whatever the source format.
                    compressOptions.inSampleSize = 1;
                    compressOptions.inJustDecodeBounds = false;
                    compressOptions.inInputShareable = true;
                    compressOptions.inPurgeable = true;

                    String savedPath = saveBitmap(BitmapFactory.decodeFileDescriptor(AndroidQFileUtils.getAssetFileDescriptor(fileUri).getFileDescriptor(), null, compressOptions), outputDir, finalFileName);
                    Log.i(TAG, "图片新路径为：" + savedPath);
                    return savedPath;
                } else {
                    // Luban writes into outputDir and skips any path ending in ".gif" in any
                    // letter case. The rename listener forces the output name to finalFileName.
                    Luban.with(Utils.getApp()).load(fileUri).ignoreBy(100).setTargetDir(outputDir).filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return TextUtils.isEmpty(path) ? false : !(path.toLowerCase().endsWith(".gif"));
                        }
                    }).setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            return finalFileName;
                        }
                    }).get();

                    Log.i(TAG, "图片新路径为：" + outputDir + File.separator + finalFileName);
                    // The returned path is built here from outputDir and finalFileName, not read
                    // from Luban's result.
                    return outputDir + File.separator + finalFileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 复制文件到私有目录
     *
     * @param fileUri   文件URI
     * @param outputDir 复制文件到哪个文件夹
     * @param fileName  新文件名
     * @return 新文件路径，失败返回null
     */
    public static String copyPublicFileToPrivate(Uri fileUri, String outputDir, String fileName) {
        if (!isInsideDir(outputDir, fileName)) {
            Log.e(TAG, "文件名无效：" + fileName);
            return null;
        }
        // The destination directory is created if missing, and copyUriFile is told to delete any
        // existing file of that name first.
        File dstFile = new File(outputDir, fileName);
        FileUtils.createOrExistsDir(outputDir);
        boolean result = copyUriFile(fileUri, dstFile, true);

        if (result) {
            String outputPath = outputDir + File.separator + fileName;
            Log.i(TAG, "复制的文件新路径为：" + outputPath);
            return outputPath;
        } else {
            return null;
        }

    }

    /**
     * 复制文件到私有目录
     *
     * @param fileUri   文件URI
     * @param outputDir 复制文件到哪个文件夹
     * @return 新文件路径，失败返回null
     */
    public static String copyPublicFileToPrivate(Uri fileUri, String outputDir) {
        UriFileBean uriFileBeanByUri = UriFileProcessor.getUriFileBeanByUri(fileUri);
        // The name comes from UriFileProcessor's bean with no timestamp prefix, so copying the
        // same Uri twice overwrites the earlier copy.
        return copyPublicFileToPrivate(fileUri, outputDir, uriFileBeanByUri.getFileName());
    }

    /**
     * 复制文件到私有目录
     *
     * @param privateFileList 文件列表
     * @param outputDir            复制文件到哪个文件夹
     * @return 新文件路径列表
     */
    public static List<String> copyPublicFileToPrivate(List<UriFileBean> privateFileList, String outputDir) {
        List<String> resultList = new ArrayList<String>();
        if (privateFileList == null || privateFileList.size() == 0) {
            return resultList;
        }
        for (int i = 0; i < privateFileList.size(); i++) {
            UriFileBean uriFileBean = privateFileList.get(i);
            // Unlike the compressing list variants, failed copies are added as null, so the result
            // has exactly one entry per input, in order.
            resultList.add(copyPublicFileToPrivate(uriFileBean.getUri(), outputDir, uriFileBean.getFileName()));
        }

        return resultList;
    }

    private static boolean isInsideDir(String dir, String fileName) {
        if (fileName == null) {
            return true;
        }
        try {
            // Canonical paths resolve ".." and symbolic links. Appending a separator before the
            // prefix test stops a sibling such as "/d/img2" from passing as inside "/d/img".
            // Example: dir "/d/img" with name "../a" resolves to "/d/a" and returns false. An
            // IOException counts as outside.
            String dirPath = new File(dir, ".").getCanonicalPath();
            String filePath = new File(dir, fileName).getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static final boolean copyUriFile(Uri sourceUri, File dstFile, boolean deleteExisting) {
        boolean result = false;
        if (deleteExisting) {
            FileUtils.delete(dstFile);
        }
        try {
            // The stream from openInputStream is cast to FileInputStream. Any exception while
            // opening, casting or writing is logged and gives false.
            result = FileIOUtils.writeFileFromIS(dstFile, (FileInputStream) Utils.getApp().getContentResolver().openInputStream(sourceUri));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileCopy", "fileuri文件不存在！！" + "fileUri=" + sourceUri);
            result = false;
        }
        return result;
    }

    public static boolean isGifFile(Uri fileUri) {
        try {
            FileInputStream fileInputStream = (FileInputStream) Utils.getApp().getContentResolver().openInputStream(fileUri);

            // 读取文件头4字节与末尾1字节，判断GIF标识
            int[] gifFlag = new int[5];
            gifFlag[0] = fileInputStream.read();
            gifFlag[1] = fileInputStream.read();
            gifFlag[2] = fileInputStream.read();
            gifFlag[3] = fileInputStream.read();

            // Skipping available() minus one bytes is meant to leave the stream at its last byte.
            // This relies on available() reporting all remaining bytes.
            fileInputStream.skip(fileInputStream.available() - 1);
            gifFlag[4] = fileInputStream.read();
            fileInputStream.close();
            // All five bytes must match. A read past the end returns -1, which never matches, and
            // any exception also leads to false.
            if (gifFlag[0] == 0x47 && gifFlag[1] == 0x49 && gifFlag[2] == 0x46 && gifFlag[3] == 0x38 && gifFlag[4] == 0x3B) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存bitmap到本地
     *
     * @param bitmap bitmap位图
     * @param path   路径
     * @param fileName 文件名称
     * @return 保存的图片路径
     * @throws IOException 异常
     */
    public static String saveBitmap(Bitmap bitmap, String path, String fileName) throws IOException {
        File filePic;
        filePic = new File(path);
        // Missing parent directories are created, and an existing file with the same name is
        // deleted before writing.
        if (!filePic.exists()) {
            filePic.mkdirs();
        }
        filePic = new File(path, fileName);
        if (filePic.exists()) {
            filePic.delete();
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(filePic));
        try {
            // The output is always JPEG at quality 85, whatever extension fileName has. An
            // exception from compress is only logged; the stream is still flushed and closed and
            // the path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fos.flush();
        fos.close();
        return filePic.getAbsolutePath();
    }


}
