/*
 * Carries one captured or uploaded file between screens: its local path, network address, several
 * id strings, a name, and video and uploaded flags. All of these are set through constructors and
 * plain accessors. The bean travels as a Parcelable, but its parcel form holds only the path and
 * the video flag.
 */
package com.lb.cameralib.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CameraResultBean implements Parcelable
{
    /**
     * Rebuilds beans through the protected Parcel constructor; newArray only sizes an empty array.
     */
    public static final Creator<CameraResultBean> CREATOR = new Creator<CameraResultBean>()
    {
        @Override
        public CameraResultBean createFromParcel(Parcel in)
        {
            return new CameraResultBean(in);
        }

        @Override
        public CameraResultBean[] newArray(int size)
        {
            return new CameraResultBean[size];
        }
    };
    /**
     * 文件描述id
     */
    private String fileBillGuid;
    //图片地址
    private String filePath;
    //文件网络地址
    private String fileUrl;
    //是否是视频
    private boolean isVideo;
    //可重新定义上传文件id
    private String fileGuid;
    private String fileName;
    //标志 已上传的文id
    private String fileLoadedGuid;
    //是否是刚上传
    private boolean isUpLoad;

    public CameraResultBean()
    {

    }

    public CameraResultBean(String filePath, boolean isVideo)
    {
        this.filePath = filePath;
        this.isVideo = isVideo;
    }

    /**
     * Here isVideo stays false and fileGuid takes uuid, while fileBillGuid, fileUrl and
     * fileLoadedGuid stay null. The log prints the name joined to the path, or a fixed message
     * when the path is null. For example, a null name and the path /a.jpg log "null/a.jpg".
     */
    public CameraResultBean(String filePath, String fileName, String uuid, boolean isUpLoad)
    {
        Log.e("图片地址===============", filePath == null ? "没有获取到地址" : fileName + filePath);
        this.filePath = filePath;
        this.isUpLoad = isUpLoad;
        this.fileName = fileName;
        this.fileGuid = uuid;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public boolean isVideo()
    {
        return isVideo;
    }

    public void setVideo(boolean video)
    {
        isVideo = video;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public boolean isUpLoad()
    {
        return isUpLoad;
    }

    public void setUpLoad(boolean upLoad)
    {
        isUpLoad = upLoad;
    }

    public String getFileGuid()
    {
        return fileGuid;
    }

    public String getFileLoadedGuid()
    {
        return fileLoadedGuid;
    }

    public void setFileLoadedGuid(String fileLoadedGuid)
    {
        this.fileLoadedGuid = fileLoadedGuid;
    }

    public String getFileBillGuid()
    {
        return fileBillGuid;
    }

    public void setFileBillGuid(String fileBillGuid)
    {
        this.fileBillGuid = fileBillGuid;
    }

    public void setFileGuid(String uuid)
    {
        this.fileGuid = uuid;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the Parcel constructor: the string first,
        // then one byte. No other field is written, so after a round trip those fields are null or
        // false.
        dest.writeString(this.filePath);
        // The boolean is stored as byte 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
    }

    protected CameraResultBean(Parcel in)
    {
        this.filePath = in.readString();
        this.isVideo = in.readByte() != 0;
    }
}
