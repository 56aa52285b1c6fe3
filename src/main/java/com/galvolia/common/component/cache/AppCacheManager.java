/*
 * Keeps a registry of app cache directories under four fixed groups (image, webview, download,
 * other), measures their disk usage and empties them. The constructor registers the known
 * directories and creates each one. registerCacheDir records a key both in its group map and in
 * the key-to-group map, and the tag lookups read the two together. Sizes are summed in bytes and
 * formatted in a fixed unit or an auto-chosen one. getInstance hands out one shared instance, and
 * the async methods do size and clear work on background pools, returning sizes on the main
 * thread.
 */
package com.galvolia.common.component.cache;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description 项目缓存管理(内部+外部)
 */
public class AppCacheManager {
    //app缓存文件夹GROUP
    public static final String GROUP_IMAGE = "groupImage";
    public static final String GROUP_WEBVIEW = "groupWebview";
    public static final String GROUP_DOWNLOAD = "groupDownload";
    public static final String GROUP_OTHER = "groupOther";


    //大小类型
    public static final String SIZE_TYPE_AUTO = "";
    public static final String SIZE_TYPE_KB = "KB";
    public static final String SIZE_TYPE_MB = "MB";
    public static final String SIZE_TYPE_GB = "GB";

    private final String CACHE_KEY_DOWNLOAD = "DownloadCache";
    //缓存key -> 所属group
    private HashMap<String, String> tagGroup = new HashMap<>();


    /**
     * Bound to the main looper so getAppCacheSizeByAsync can deliver its result on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //缓存目录
    private HashMap<String, Map<String, String>> cacheGroupMap;

    /**
     * The groups go into a LinkedHashMap, so the size and clear loops visit them in this order.
     * Only these four groups exist, because registerCacheDir rejects any other.
     */
    public AppCacheManager() {
        //初始化缓存目录
        cacheGroupMap = new LinkedHashMap<>();
        cacheGroupMap.put(GROUP_IMAGE, new HashMap<String, String>());
        cacheGroupMap.put(GROUP_WEBVIEW, new HashMap<String, String>());
        cacheGroupMap.put(GROUP_DOWNLOAD, new HashMap<String, String>());
        cacheGroupMap.put(GROUP_OTHER, new HashMap<String, String>());

        //存放下载的缓存文件
        registerCacheDir(GROUP_DOWNLOAD, CACHE_KEY_DOWNLOAD, PathUtils.getExternalAppDownloadPath());

        //webview缓存
        //注册cache
        registerCacheDir(GROUP_WEBVIEW, "systemAppWebview", PathUtils.getInternalAppDataPath() + File.separator + "app_webview");
        //注册cache
        registerCacheDir(GROUP_WEBVIEW, "systemCacheWebview", PathUtils.getInternalAppCachePath() + File.separator + "WebView");

        //glide缓存
        //注册cache image_manager_disk_cache存放目录
        registerCacheDir(GROUP_IMAGE, "glideCache", PathUtils.getInternalAppCachePath() + File.separator + "image_manager_disk_cache");
        //fresco缓存
        //注册cache
        registerCacheDir(GROUP_IMAGE, "frescoCache", PathUtils.getInternalAppCachePath() + File.separator + "image_cache");

        //luban缓存
        registerCacheDir(GROUP_IMAGE, "lubanCompressCache", PathUtils.getCachePathExternalFirst() + File.separator + "luban_disk_cache");

        //广告文件/sdcard/Android/data/packagename/cache/ad
        registerCacheDir(GROUP_OTHER, "ad", PathUtils.getExternalAppCachePath() + File.separator + "ad");

        //临时下载缓存区
        registerCacheDir(GROUP_OTHER, "tempDownLoad", PathUtils.getExternalAppCachePath() + File.separator + Environment.DIRECTORY_DOWNLOADS);

        //lblog
        //注册log缓存
        //{packageName}/files/log/ 项目log目录
        registerCacheDir(GROUP_OTHER, "lbLog", PathUtils.getExternalAppFilesPath() + File.separator + "log");
        ///sdcard/Android/data/packagename/files/tbslog/
        registerCacheDir(GROUP_OTHER, "tbsLog", PathUtils.getExternalAppFilesPath() + File.separator + "tbslog");

        registerCacheDir(GROUP_OTHER, "cacheDownload", PathUtils.getInternalAppCachePath() + File.separator + "download");

    }

    //通过CacheManager.getInstance()获取单例对象
    public static AppCacheManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from each building one. The volatile
        // field makes the finished instance visible to other threads.
        if (cacheManager == null) {
            synchronized (AppCacheManager.class) {
                if (cacheManager == null) {
                    cacheManager = new AppCacheManager();
                }
            }
        }
        return cacheManager;
    }

    private static volatile AppCacheManager cacheManager;

    /**
     * 统一配置新的缓存目录
     */
    public void registerCacheDir(String cacheGroup, String cacheKey, String cacheDir) {
        // An unknown group only logs an error; the directory is neither created nor registered.
        if (!cacheGroupMap.containsKey(cacheGroup)) {
            LogUtils.e("缓存管理不存在该group");
            return;
        }
        FileUtils.createOrExistsDir(cacheDir);
        // Registering an existing key overwrites its path. If the same key is registered under
        // another group, tagGroup points to the new group while the old group keeps its entry, so
        // group totals and clears cover both.
        cacheGroupMap.get(cacheGroup).put(cacheKey, cacheDir);
        //存储tag
        tagGroup.put(cacheKey, cacheGroup);
    }

    //获取全部缓存格式化后的字符串，参数为大小类型
    public String getAppFormatCacheSize(String sizeType) {
        // A call with only a size type resolves to this overload rather than the varargs one,
        // because Java prefers the fixed-arity match. It totals every registered directory.
        return getFormatSize(getAllCacheSize(), sizeType);
    }

    //获取格式化后的字符串，参数为大小类型，以及要统计的目录
    public String getAppFormatCacheSize(String sizeType, String... filterDir) {
        // With no directories given, the result is the literal "0KB" whatever sizeType is.
        if (filterDir == null || filterDir.length == 0) {
            return "0KB";
        }

        long size = 0;
        for (int i = 0; i < filterDir.length; i++) {
            // Each path is measured directly, so it need not be registered, and it is created
            // first if it is missing.
            size += getCacheSize(filterDir[i]);
        }

        return getFormatSize(size, sizeType);
    }

    //异步获取缓存大小，通过handler在主线程回调
    public void getAppCacheSizeByAsync(final String sizeType, final GetCacheSizeCallBack getCacheSizeCallBack) {
        // Measuring runs on the IO pool because it walks directory trees. The formatted string is
        // posted to mainHandler so the callback runs on the main thread. With a null callback the
        // work still runs but nothing is reported.
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                final String formatSize = getAppFormatCacheSize(sizeType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != getCacheSizeCallBack) {
                            getCacheSizeCallBack.getCacheSizeCallBack(formatSize);
                        }
                    }
                });
            }
        });
    }

    //缓存大小回调
    public interface GetCacheSizeCallBack {
        void getCacheSizeCallBack(String formatCacheSize);
    }

    //根据tag获取缓存目录路径
    public String getCacheDirByTag(String tag) {
        // The tag must be registered. For an unknown tag both map lookups yield null and the
        // chained get throws NullPointerException.
        return cacheGroupMap.get(tagGroup.get(tag)).get(tag);
    }

    //获取指定分组格式化后的缓存大小
    public String getCacheDirByGroupKey(String group) {
        // Returns the group's total formatted with the auto unit, or "0KB" for an unknown group.
        if (!cacheGroupMap.containsKey(group)) {
            return "0KB";
        }
        return getFormatSize(getGroupCacheSize(group), SIZE_TYPE_AUTO);
    }

    private static String getFormatSize(long fileSize, String sizeType) {
        // Example: 1536 bytes with SIZE_TYPE_KB gives 1536 / 1024 = 1.5, formatted as "1.50" with
        // no unit, while SIZE_TYPE_AUTO gives "1.50KB". The "#.00" pattern drops a leading zero,
        // so 512 bytes in KB gives ".50". Any other sizeType keeps the "0KB" default.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0KB";
        try {
            if (SIZE_TYPE_KB.equals(sizeType)) {
                fileSizeString = df.format((double) fileSize / 1024);
            } else if (SIZE_TYPE_MB.equals(sizeType)) {
                fileSizeString = df.format((double) fileSize / 1048576);
            } else if (SIZE_TYPE_GB.equals(sizeType)) {
                fileSizeString = df.format((double) fileSize / 1073741824);
            } else if (SIZE_TYPE_AUTO.equals(sizeType)) {//自适应
                fileSizeString = byte2FitMemorySize(fileSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSizeString;
    }

    /**
     * Byte转合适内存大小
     * <p>保留2位小数</p>
     *
     * @param byteNum 字节数
     * @return 合适内存大小
     */
    private static String byte2FitMemorySize(final long byteNum) {
        // The thresholds are 1024, 1048576 and 1073741824 bytes. For example, 3145728 bytes is
        // under the GB limit and gives 3145728 / 1048576 = "3.00MB". Negative input returns a text
        // message instead of a size.
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format("%.2fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format("%.2fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format("%.2fMB", (double) byteNum / 1048576);
        } else {
            return String.format("%.2fGB", (double) byteNum / 1073741824);
        }
    }


    //return---计算缓存大小,返回的是字节
    private long getAllCacheSize() {
        if (null == cacheGroupMap || cacheGroupMap.isEmpty()) {
            return 0L;
        }
        long size = 0;
        try {
            for (String groupKey : cacheGroupMap.keySet()) {
                size += getGroupCacheSize(groupKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A negative total is reported as zero. If an exception occurs partway, the sum reached so
        // far is returned.
        return size >= 0 ? size : 0;
    }

    //获取指定group的内部目录大小,返回的是字节
    private long getGroupCacheSize(String groupKey) {
        Map<String, String> cacheMap = cacheGroupMap.get(groupKey);

        long totalSize = 0L;
        for (String key : cacheMap.keySet()) {
            // A directory removed since registration is recreated before its length is read.
            FileUtils.createOrExistsDir(cacheMap.get(key));
            totalSize += FileUtils.getLength(cacheMap.get(key));
        }

        return totalSize;
    }

    private long getCacheSize(String cachePath) {
        FileUtils.createOrExistsDir(cachePath);
        return FileUtils.getLength(cachePath);
    }

    //清除指定缓存目录
    public void clearCacheDir(String cacheDir) {
        // Empties the directory with FileUtils.deleteAllInDir; the path need not be registered.
        FileUtils.deleteAllInDir(cacheDir);
    }

    //根据tag清除缓存目录
    public void clearCacheDirByTag(String tag) {
        try {
            // Exceptions, including the NullPointerException from an unknown tag, are caught and
            // printed rather than thrown.
            FileUtils.deleteAllInDir(cacheGroupMap.get(tagGroup.get(tag)).get(tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除指定分组的缓存目录
    public void clearCacheDirByGroupKey(String groupKey) {
        try {
            // An unknown group yields a null map. The resulting exception is caught, so nothing is
            // cleared.
            Map<String, String> cacheMap = cacheGroupMap.get(groupKey);
            for (String key : cacheMap.keySet()) {
                FileUtils.deleteAllInDir(cacheMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除全部缓存目录
    public void clearAllCacheDir() {
        if (null == cacheGroupMap || cacheGroupMap.isEmpty()) {
            return;
        }
        try {
            // One exception ends the whole loop, so directories after the failing one stay
            // uncleared.
            for (String groupKey : cacheGroupMap.keySet()) {
                Map<String, String> cacheMap = cacheGroupMap.get(groupKey);
                for (String key : cacheMap.keySet()) {
                    FileUtils.deleteAllInDir(cacheMap.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void deleteDir(String dirPath) {
        LogUtils.e("删除缓存目录：", dirPath);
        FileUtils.deleteAllInDir(dirPath);
    }


    //异步清除全部缓存
    public void clearAllCacheAsync() {
        // Runs on the cached pool with no completion callback, so callers cannot tell when
        // clearing finishes.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                clearAllCacheDir();
            }
        });
    }
}
