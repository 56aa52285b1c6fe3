/*
 * Launches the camera screen or the transcribe-video screen with optional string extras, and keeps
 * one caller callback until an outcome is reported. A caller gets the shared instance and calls
 * openVideo or openTranscribeVideo. A later notifyOpenVideoResult or notifyOpenVideoCancel on that
 * same instance delivers to the stored callback and then clears it, so the first report wins.
 */
package com.lb.cameralib;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.lb.cameralib.vido.transcribe.TranscribeVideoActivity;
import com.lb.cameralib.vido.view.CameraActivity;

public class CameraVideoHelper
{

    /**
     * A single slot: a second open call made before any notify replaces the earlier callback, and
     * that earlier caller never hears back.
     */
    private CameraVideoOpenCallBack cameraVideoOpenCallBack;
    private CameraVideoHelper cameraVideoHelper;
    /**
     * Intent extra keys; the launched activity has to read these same strings to see the values.
     */
    private String videoDataStr = "videoData";
    private String videoUrlStr = "videoUrl";


    /**
     * 单例
     */
    public static CameraVideoHelper getInstance()
    {
       // Holder is loaded on the first call, so the instance is created lazily, and class
       // initialisation makes that creation happen once.
       return Holder.instance;
    }

    public void openVideo(Context context, @Nullable String videoData, CameraVideoOpenCallBack callBack)
    {
        // With a null context nothing is stored or launched, and no callback will ever fire for
        // this call.
        if (context==null) return;
        cameraVideoOpenCallBack = callBack;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(videoDataStr, videoData);
        context.startActivity(intent);
    }

    public void openTranscribeVideo(Context context, @Nullable String videoData, @Nullable String videoUrl, CameraVideoOpenCallBack callBack)
    {
        if (context==null) return;
        cameraVideoOpenCallBack = callBack;
        Intent intent = new Intent(context, TranscribeVideoActivity.class);
        intent.putExtra(videoDataStr, videoData);
        intent.putExtra(videoUrlStr, videoUrl);
        context.startActivity(intent);
    }

    public void notifyOpenVideoResult(Object object)
    {
        if (cameraVideoOpenCallBack!=null)
        {
            cameraVideoOpenCallBack.onVideoResult(object);
            // Cleared after delivery, so a later result or cancel report is a no-op until the next
            // open call.
            cameraVideoOpenCallBack=null;
        }
    }

    public void notifyOpenVideoCancel(String message)
    {
        if (cameraVideoOpenCallBack!=null)
        {
            cameraVideoOpenCallBack.onVideoCancel(message);
            cameraVideoOpenCallBack=null;
        }
    }

    public interface CameraVideoOpenCallBack
    {
        void onVideoResult(Object object);

        void onVideoCancel(String message);
    }


    private static class Holder
    {
        private static CameraVideoHelper instance = new CameraVideoHelper();
    }


}
