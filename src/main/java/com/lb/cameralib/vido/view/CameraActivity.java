/*
 * Hosts one camera fragment for recording a video. On a fresh start it builds the fragment's
 * arguments (an output path named by the current time, a bit rate, a size level, and the caller's
 * video configuration passed through from the intent) and adds the fragment to the main container.
 * After a restore it looks up the fragment the manager recreated instead. Back presses are
 * ignored, and pausing the activity ends any recording in progress.
 */
package com.lb.cameralib.vido.view;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lb.cameralib.R;
import com.galvolia.common.utils.SelectFileProcessor;

public class CameraActivity extends AppCompatActivity  {

CameraFragment mCameraFragment;
    public static Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mContext = this;
        if (savedInstanceState != null) {
            // The fragment manager has restored the camera fragment; only one may hold the camera.
            mCameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            return;
        }
        String videoData = getIntent().getStringExtra("videoData");

        Bundle bundle = new Bundle();
        // The millisecond timestamp gives each recording its own file name, e.g.
        // <dir>/1234567890123.mp4; the fragment reads this same key to check and upload the file.
        String filePath = SelectFileProcessor.DIR_SELECT_VIDEO + "/" + System.currentTimeMillis() + ".mp4";
        bundle.putString("filePath", filePath);
        bundle.putString("bitRate", "10000000");
        bundle.putString("sizeLevel", "h");
        bundle.putString("videoData", videoData);//视频配置信息
        mCameraFragment = new CameraFragment();
        mCameraFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.main_container, mCameraFragment);
        beginTransaction.commit();
    }

    public void finish() {
        super.finish();
    }

    /**
     * The empty body swallows the back key, so the screen closes only through finish(), as the
     * fragment's close and confirm buttons do.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops an ongoing recording and its timer when the screen leaves the foreground; does
        // nothing when no recording is running.
        mCameraFragment.overRecorder();
    }
}
