package com.lb.cameralib.vido.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface; its output goes to the muxer's video track.
 */
public class VideoEncoder {
    private static final long TIMEOUT_US = 10_000;
    private final MediaMuxerWrapper muxer;
    private final MediaCodec encoder;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int trackIndex = -1;

    /**
     * avcProfile "high", "main" or "baseline" picks the H.264 profile; anything else leaves the
     * encoder's own.
     */
    VideoEncoder(MediaMuxerWrapper muxer, int width, int height, String avcProfile) throws IOException {
        this.muxer = muxer;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if ("high".equalsIgnoreCase(avcProfile)) {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        } else if ("main".equalsIgnoreCase(avcProfile)) {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
        } else if ("baseline".equalsIgnoreCase(avcProfile)) {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        }
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Hands the encoded frames to the muxer; with endOfStream, ends the stream and drains it all.
     */
    void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(MediaMuxerWrapper.TRACK_VIDEO, encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && muxer.isRead) {
                    muxer.writeSampleData(trackIndex, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    void release() {
        encoder.stop();
        encoder.release();
        inputSurface.release();
    }
}
