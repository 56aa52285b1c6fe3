/*
 * Holds metadata for one file reached through a content Uri, with chained setters for most fields.
 * From that metadata it derives the Uri to open and a file name with an extension. The Uri is
 * stored as a string and parsed on each getUri call; when none was set, it is rebuilt from id and
 * type. equals and hashCode use only id, display name and type, so two beans for the same media
 * row with different paths or sizes compare equal.
 */
package com.galvolia.common.utils;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

/**
 * UriFileBean: uri文件实体类
 */
public class UriFileBean implements Serializable {
    /**
     * getUri compares type against the literals 1, 2 and 3, which equal the image, audio and video
     * constants here. TYPE_NONE and TYPE_DOCUMENT both fall through to the general Files
     * collection.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_AUDIO = 2;
    public static int TYPE_VIDEO = 3;
    public static int TYPE_DOCUMENT = 6;

    public UriFileBean() {
    }
    /** 显示名称 */
    private String displayName;
    public String getDisplayName() {
        return displayName;
    }
    public UriFileBean setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /** 文件ID */
    private int id;
    public int getId() {
        return id;
    }
    public UriFileBean setId(int id) {
        this.id = id;
        return this;
    }

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public UriFileBean setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** 类型 0-未定义类型,1-图片,2-音频,3-视频,6-文档 */
    private int type;

    public int getType() {
        return type;
    }

    public UriFileBean setType(int type) {
        this.type = type;
        return this;
    }

    /** 持续时间，用于存储音视频时间 */
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private String videoDuration;

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /** 文件大小 */
    private long fileSize;

    public long getFileSize() {
        return fileSize;
    }

    public UriFileBean setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    private String mimeType;

    public String getMimeType() {
        return mimeType;
    }

    public UriFileBean setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /**
     * android.net.Uri is Parcelable, not Serializable, so the Uri is kept as a String to keep the
     * bean serializable.
     */
    private String uri;

    public UriFileBean setUri(Uri uri) {
        // Passing a null uri throws NullPointerException here.
        this.uri = uri.toString();
        return this;
    }

    public Uri getUri() {
        if (uri != null) {
            return Uri.parse(uri);
        } else {
            Uri baseUri = null;
            // 1-图片,2-音频,3-视频,其它-文件
            if (type == 1) {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (type == 2) {
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (type == 3) {
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                baseUri = MediaStore.Files.getContentUri("external");
            }
            // When no uri is set, it is rebuilt from the MediaStore id in the collection of its type.
            return Uri.withAppendedPath(baseUri, "" + id);
        }
    }

    public String getFileName() {

        // getBaseName keeps only the last path segment, so "a/b/photo.jpg" gives "photo.jpg", and
        // "." or ".." give "". A name that already has an extension is returned unchanged.
        String name = getBaseName(displayName);
        String displayNameSuffix = FileUtils.getFileExtension(name);
        if (!TextUtils.isEmpty(displayNameSuffix)) {
            return name;
        }

        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the millisecond timestamp, and displayName takes that
            // value if it was empty too. That change alters later equals and hashCode results.
            name = "" + System.currentTimeMillis();
            if (TextUtils.isEmpty(displayName)) {
                displayName = name;
            }
            Log.w("UriFileBean", "displayName为空，使用时间戳");
        }

        String mimeType = this.mimeType;
        // The extension comes from mimeType through AndroidQFileUtils, or else from filePath.
        // Example: displayName "scan", no usable mime type and filePath "/x/scan.pdf" yield
        // "scan.pdf".
        mimeType = AndroidQFileUtils.getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = FileUtils.getFileExtension(getFilePath());
            Log.w("UriFileBean", "mimeType为空，从filePath中获取扩展名");
        }

        return name + "." + mimeType;
    }

    private static String getBaseName(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        // Returning "" for "." and ".." sends those names down the timestamp path in getFileName.
        return ".".equals(baseName) || "..".equals(baseName) ? "" : baseName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof UriFileBean) {
            UriFileBean other = (UriFileBean) obj;

            // Objects.equals boxes the ints and compares their values, so matching ids pass.
            if (!Objects.equals(other.getId(), this.getId())) {
                return false;
            }

            if (!Objects.equals(other.getDisplayName(), this.getDisplayName())) {
                return false;
            }

            if (!Objects.equals(other.getType(), this.getType())) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal beans share a hash code.
        return Objects.hash(getType(), getDisplayName(), getId());
    }

    @Override
    public String toString() {
        return "UriFileBean{" +
                "displayName='" + displayName + '\'' +
                ", id=" + id +
                ", filePath='" + filePath + '\'' +
                ", type=" + type +
                ", duration=" + duration +
                ", videoDuration='" + videoDuration + '\'' +
                ", fileSize=" + fileSize +
                ", mimeType='" + mimeType + '\'' +
                ", uri=" + uri +
                '}';
    }
}
