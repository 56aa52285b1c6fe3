/*
 * Holds what the album knows of one picked item and carries it between activities as a Parcelable.
 * writeToParcel and the Parcel constructor must keep exactly the same field order, since Parcel
 * values are read back by position; CREATOR builds each instance through that constructor.
 */
package com.galvolia.photos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo or video, handed back in the album's result under "keyOfEasyPhotosResult".
 */
public class Photo implements Parcelable {
    public String name;
    public Uri uri;
    public String path;
    /**
     * Seconds since the epoch.
     */
    public long time;
    public int width;
    public int height;
    public int orientation;
    public long size;
    /**
     * Milliseconds; 0 for images.
     */
    public long duration;
    public String type;
    /**
     * True when the user asked for the original file.
     */
    public boolean selectedOriginal;

    public Photo(String name, Uri uri, String path, long time, int width, int height, int orientation, long size, long duration, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.time = time;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }

    /**
     * Reads in the order writeToParcel writes: name, uri, path, time, width, height, orientation,
     * size, duration, type; adding a field means changing both places together.
     */
    protected Photo(Parcel in) {
        this(in.readString(), in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readLong(),
                in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readLong(), in.readString());
        // Written last as one byte, 1 for true and 0 for false, so it is read last, after the
        // delegated constructor has filled the rest.
        selectedOriginal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeLong(time);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(type);
        dest.writeByte((byte) (selectedOriginal ? 1 : 0));
    }

    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
