/*
 * Reads a media file's duration in milliseconds from its metadata, and turns a millisecond
 * duration into elapsed-time text for playback display.
 */
package com.galvolia.photos.utils.media;

import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;

import java.io.IOException;

/**
 * <pre>
 * 视频播放的时间格式化工具类
 * </pre>
 */
public class DurationUtils {

    public static long getDuration(String filePath) {
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // Any failure is caught and the method returns 0, including a missing duration key
            // that makes parsing fail.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            return 0;
        } finally {
            // The retriever is released on every path. A failing release is ignored so the
            // computed duration is still returned.
            if(retriever != null){
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return duration;
    }

    /**
     * 视频的时间格式化
     *
     * @param time millisecond
     * @return format time: mm:ss or h:mm:ss
     */
    public static String format(long time) {
        long seconds = time / 1000;
        // Sub-second durations are rounded up so they show as one second. For example, 500 ms
        // gives 0 s, which is bumped to 1 and shown as 00:01, while 3,725,000 ms gives 3725 s,
        // shown as 1:02:05.
        if (seconds == 0) {
            seconds += 1L;
        }
        return DateUtils.formatElapsedTime(seconds); // 格式化时间
    }
}
