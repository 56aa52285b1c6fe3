/*
 * Owns one MediaMuxer writing an MPEG-4 file, plus the video and audio encoders that feed it. The
 * constructor builds both encoders, starts the audio thread, opens the muxer and only then marks
 * audio ready, so the muxer exists before that thread can add a track. start holds callers until
 * two calls have arrived, then starts the muxer once; release shuts down both encoders before
 * stopping and releasing the muxer.
 */
package com.lb.cameralib.vido.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MediaMuxerWrapper {
    private static final String TAG = MediaMuxerWrapper.class.getSimpleName();
    public static final int TRACK_VIDEO = 0;

    private MediaMuxer mMuxer;
    private VideoEncoder mVideoEncoder;
    private AudioEncoder mAudioEncoder;
    public boolean isRead;
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    /**
     * Counts start calls made before the muxer starts; the second call starts it.
     */
    private int num = 0;

    public MediaMuxerWrapper(int width, int height, String outputFilePath, String mAVCProfile) {
        try {
            mVideoEncoder = new VideoEncoder(this, width, height, mAVCProfile);
            mAudioEncoder = new AudioEncoder(this);
            mAudioEncoder.start();
        } catch (IOException e) {

            Log.d(TAG,"MediaMuxerWrapper"+e);
        }
        try {
            mMuxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.d(TAG,"MediaMuxerWrapper"+e);
        }

        mAudioEncoder.setMuxerReady(true);
    }

    void start() {
        try {
            lock.lock();
            // isRead is checked again after every wake, so a spurious wake goes back to waiting;
            // once it is true, callers leave through the break without counting.
            while (true) {
                if (!isRead) {
                    num++;
                    if (num == 2) {
                        mMuxer.start();
                        isRead = true;
                        condition.signalAll();
                    } else {
                        try {
                            condition.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    //停止音视频编码器并结束混合
    public void release() {
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mMuxer != null) {
            // A muxer that never started (a track was never added) can only be released.
            if (isRead) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
        isRead = false;
    }

    //停止视频编码器
    public void stopVideoEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.drainEncoder(true);//文件结束标识
        }
    }

    public void drawFrame() {
        mVideoEncoder.drainEncoder(false);
    }

    public Surface getInputSurface() {
        return mVideoEncoder.getInputSurface();
    }

    public int addTrack(int trackIndex, MediaFormat format) {
        // trackIndex is not used; the index the muxer returns is the one to pass to
        // writeSampleData.
        return mMuxer.addTrack(format);
    }

    public void writeSampleData(int track, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {

        mMuxer.writeSampleData(track,byteBuffer,bufferInfo);
    }

}
