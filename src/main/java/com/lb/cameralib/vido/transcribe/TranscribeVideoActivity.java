/*
 * Hosts the camera recording fragment. On a fresh start it builds the fragment's arguments from
 * fixed recording settings, a timestamped output path and the videoData and videoUrl extras, then
 * adds the fragment to main_container. On recreation it reuses the fragment the manager restored.
 * Back presses are ignored, and every pause tells the fragment to end recording.
 */
package com.lb.cameralib.vido.transcribe;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lb.cameralib.R;
import com.galvolia.common.utils.SelectFileProcessor;

/**
 * 视频拍摄
 */
public class TranscribeVideoActivity extends AppCompatActivity {

    /**
     * Assigned in both branches of onCreate so onPause can reach the fragment.
     */
    TranscribeCameraFragment mTranscribeCameraFragment;
    /**
     * Each key is used both to read the intent extra and to store the fragment argument.
     */
    private String videoUrlStr = "videoUrl";
    private String videoDataStr = "videoData";
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // This static field holds the most recent instance of this activity until it is destroyed.
        mContext = this;
        if (savedInstanceState != null) {
            // The fragment manager has restored the camera fragment; only one may hold the camera.
            mTranscribeCameraFragment = (TranscribeCameraFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            return;
        }

        String videoData = getIntent().getStringExtra(videoDataStr);
        String videoUrl = getIntent().getStringExtra(videoUrlStr);
        Bundle bundle = new Bundle();

        // The millisecond timestamp gives each recording its own file name.
        bundle.putString("filePath", SelectFileProcessor.DIR_SELECT_VIDEO + "/" + System.currentTimeMillis() + ".mp4");//视频储存在本地的路径:path
        bundle.putString("bitRate", "10000000");//拍摄的视频比特率:
        bundle.putString("sizeLevel", "h");//视频的质量
        bundle.putString(videoDataStr, videoData);
        bundle.putString(videoUrlStr, videoUrl);

        mTranscribeCameraFragment = new TranscribeCameraFragment();
        mTranscribeCameraFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_container, mTranscribeCameraFragment);
        // commit is asynchronous; the fragment attaches on a later main-thread pass.
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's reference when an older one is destroyed after it.
        if (mContext == this) {
            mContext = null;
        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including a move to the background, so recording does not outlive
        // the visible screen.
        mTranscribeCameraFragment.overRecorder();
    }

}
