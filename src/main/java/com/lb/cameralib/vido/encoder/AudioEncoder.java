/*
 * Records mono 16-bit PCM from the microphone on its own thread and encodes it to AAC for a shared
 * MediaMuxerWrapper. The thread waits on lock until setMuxerReady(true), then starts the codec and
 * an AudioRecord, and from then on reads PCM and hands it to encode, which queues input and drains
 * ready output into the muxer. The output format change adds the track and calls
 * muxerWrapper.start, which can block this thread until the other track arrives. release sets
 * isExit, ending the loop so stopMediaCodec frees the recorder and codec.
 */
package com.lb.cameralib.vido.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends Thread{
    private static final String TAG = "AudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 4096;
    private static final int TIMEOUT_USEC = 10000;
    /**
     * Guards isMuxerReady and isExit for the wait in run; setMuxerReady and release both notify on
     * it.
     */
    private final Object lock = new Object();

    private MediaMuxerWrapper muxerWrapper;
    private MediaFormat audioFormat;

    private MediaCodec mMediaCodec;
    private MediaCodec.BufferInfo mBufferInfo;

    /**
     * Starts at 4096, which sizes the format's max input and the buffer allocated in run;
     * prepareAudioRecord then overwrites it with the recorder's minimum buffer size, which each
     * read requests.
     */
    private int SAMPLES=SAMPLES_PER_FRAME;

    private volatile boolean isExit = false;
    private volatile boolean isStart = false;
    private volatile boolean isMuxerReady = false;
    private AudioRecord audioRecord;
    /**
     * Last timestamp written to the muxer; getPTSUs does not return less than it.
     */
    private long prevOutputPTSUs = 0;
    /**
     * Stays -1 until the output format change adds the track.
     */
    private int mTrackIndex = -1;

    AudioEncoder(MediaMuxerWrapper mixer){

        muxerWrapper = mixer;
        mBufferInfo = new MediaCodec.BufferInfo();

        prepare();
    }

    private void prepare() {

        audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,SAMPLE_RATE);
        // 16-bit mono PCM takes 2 bytes per sample, so 4096 samples give 8192 bytes.
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLES*2);
//        最大输入大小

    }

    private void startMediaCodec() throws IOException {

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();

        prepareAudioRecord();
        // Set only after the recorder is running, so run reads only once audioRecord exists.
        isStart = true;
    }

    private void stopMediaCodec() {
        // Both objects are nulled after release, so the repeated calls from run do nothing more.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        isStart = false;
        Log.d(TAG,"=====音频录制停止");
    }

    private void prepareAudioRecord() {

        // An earlier recorder is freed before a new one is made; the priority change below applies
        // to the calling thread, which is the encoding thread when reached from run.
        if(audioRecord != null){
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        //设置录制音频的优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        //设置缓存大小
        SAMPLES = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // audioRecord初始化
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, SAMPLES);
        //开始录音
        audioRecord.startRecording();
    }

    public void setMuxerReady(boolean ready) {
        synchronized (lock) {
            Log.d(TAG, "=====音频录制准备" + Thread.currentThread().getId() + " audio -- setMuxerReady..." + ready);
            isMuxerReady = ready;
            lock.notifyAll();
        }
    }

    public void release() {
        Log.d(TAG,"releasereleasing encoder objects");
        // Wakes a wait for the muxer, and lets the thread finish its last samples before the
        // muxer goes. A thread still held in the muxer's start, waiting for the video track, is
        // not waited for past a second.
        synchronized (lock) {
            isExit=true;
            lock.notifyAll();
        }
        // A thread joining itself would wait the whole timeout, so a call from the encoding thread
        // only sets the flag.
        if (Thread.currentThread() != this) {
            try {
                join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void run() {

        // Allocated once with the SAMPLES value current at thread start, before prepareAudioRecord
        // changes it, and cleared before each read.
        ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES);
        while(!isExit){

            if(!isStart){
                stopMediaCodec();
                // The flag is checked under the lock that setMuxerReady sets it and calls notifyAll
                // with, so a notify just before the wait is not missed; it is checked again after
                // waking.
                synchronized (lock) {
                    if(!isMuxerReady && !isExit) {
                        try {
                            Log.d(TAG, "=====音频录制audio -- 等待混合器准备...");
                            lock.wait();
                        } catch (final InterruptedException e) {
                        }
                    }
                }
                // A wake from release with the muxer not ready skips the start, and the loop then
                // ends on isExit.
                if(isMuxerReady){
                    try{
                        Log.d(TAG, "=====音频录制audio -- startMediaCodec...");
                        startMediaCodec();
                    }catch (IOException e){
                        e.printStackTrace();
                        // isStart stays false and isMuxerReady true, so the loop retries about
                        // every 100 ms.
                        isStart = false;
                        try {
                            sleep(100);
                        } catch (InterruptedException interruptedException) {
                        }
                    }
                }
            }else if(audioRecord != null){

                buf.clear();
                //Android录音功能每次都是固定读SAMPLES大小的数据
                int readBytes = audioRecord.read(buf, SAMPLES);
                // Zero or negative results, including AudioRecord error codes, are skipped, so the
                // end-of-stream branch in encode is not reached from here; position then flip make
                // the limit readBytes and the position 0, so put copies exactly the bytes read.
                if (readBytes > 0) {
                    //设置即将要处理的有效数据长度
                    buf.position(readBytes);
                    //准备读取
                    buf.flip();
                    Log.d(TAG,"=====音频录制解码音频数据:"+readBytes);
                    try {
                        //读取完毕，将数据输出到aac编码器中解码
                        encode(buf, readBytes, getPTSUs());
                    } catch (Exception e) {
                        Log.d(TAG,"=====音频录制解码音频(Audio)数据 失败");
                        e.printStackTrace();
                    }
                }
            }
        }
        stopMediaCodec();
        Log.d(TAG, "=====音频录制Audio 录制线程 退出...");
    }

    private ByteBuffer getInBuffer(final int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getInputBuffer(index);
        } else {
            return mMediaCodec.getInputBuffers()[index];
        }
    }

    private ByteBuffer getOutBuffer(final int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getOutputBuffer(index);
        } else {
            return mMediaCodec.getOutputBuffers()[index];
        }
    }

    private void encode(ByteBuffer buf,int bytes,long pactsUs) {

        if(isExit) {
            return;
        }

        // With no free input buffer within 10 ms the PCM in buf is dropped, but the output drain
        // below still runs.
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index >= 0) {
            final ByteBuffer inputBuffer = getInBuffer(index);
            inputBuffer.clear();
            if (buf != null)
                inputBuffer.put(buf);
            //数据过少直接结束
            if (bytes <= 0) {
                // 传递一个 空字节 end-of-stream to MediaCodec
                mMediaCodec.queueInputBuffer(index, 0, 0, pactsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                //压入编码器
                mMediaCodec.queueInputBuffer(index, 0, bytes, pactsUs, 0);
            }
        }

        int outputBufIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        // Any status other than a buffer index or a format change, such as try-again-later, ends
        // the drain.
        while (outputBufIndex >= 0 || outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

            if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                // The muxer ignores the first argument and returns its own index, which later
                // writes use.
                mTrackIndex = muxerWrapper.addTrack(MediaMuxerWrapper.TRACK_VIDEO,newFormat);
                Log.d(TAG,"=====音频录制添加音轨 INFO_OUTPUT_FORMAT_CHANGED "+newFormat.toString()+"mTrackIndex="+mTrackIndex);
                // Returns only once a second start call has started the muxer, so no sample is
                // written before it runs.
                muxerWrapper.start();
            } else {
                //获取一个编码器编码后的数据
                final ByteBuffer outputBuffer = getOutBuffer(outputBufIndex);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample; zeroing size skips the write
                    // but the buffer is still released.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    // The timestamp queued with the input is replaced by the current clock.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    //输出到封装器
                    muxerWrapper.writeSampleData(mTrackIndex, outputBuffer, mBufferInfo);
                    Log.d(TAG,"=====音频录制sent " + mBufferInfo.size + " bytes to muxer, ts=" + mBufferInfo.presentationTimeUs);
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                //编码器开始清空
                mMediaCodec.releaseOutputBuffer(outputBufIndex, false);

            }
            //从编码器中继续获取已编码的数据
            outputBufIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        }
    }

    private  long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) {
            // (prevOutputPTSUs - result) + result equals prevOutputPTSUs, so a reading behind the
            // last written sample is raised to it: prev 5000 and reading 4990 give 5000.
            result = (prevOutputPTSUs - result) + result;
        }
        return result;
    }

}
