/*
 * Shows a horizontal viewer that moves one page per swipe through the image URLs in the
 * "previewList" extra, with a "current/total" counter. A loading dialog opens first and is shared
 * with PreViewUrlAdapter, whose image callbacks close it. A PagerSnapHelper snaps to one page at a
 * time, and a scroll listener reads the snapped page to update the counter. A separate
 * LoadImageConnection thread reads a PreViewUrlBigBinder from the "bytes" extra, decodes its bytes
 * into a Bitmap and sends it as message 100 to the handler it was given.
 */
package com.galvolia.photos.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.photos.R;
import com.galvolia.photos.ui.widget.PreviewRecyclerView;

import java.util.ArrayList;

public class PreViewUrlActivity extends AppCompatActivity {

    private ImageView mShowBackIg;
    private PreviewRecyclerView mShowRecy;
    private TextView mShowTvNum;
    private PreViewUrlAdapter showRecyAdapter;
    private LinearLayoutManager lm;
    private ArrayList<String> fileScanImgList;
    private PagerSnapHelper snapHelper;
    /**
     * 1-based index of the snapped page, as shown in the counter.
     */
    private int onScrollPosition;
    private Handler mHandle;
    private GlobalLoadingDialog globalLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_view_url);
        // The dialog is shown before the adapter exists, because the adapter only ever dismisses
        // it.
        globalLoadingDialog = new GlobalLoadingDialog(this);
        globalLoadingDialog.showLoading("正在加载中");

        mShowBackIg = findViewById(R.id.show_head_back_image);
        mShowRecy = findViewById(R.id.show_img_recy);
        mShowTvNum = findViewById(R.id.show_img_num);
        mShowBackIg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fileScanImgList = getIntent().getStringArrayListExtra("previewList");
        // Decodes the bytes away from the main thread. Its result comes back only as a Message
        // sent to the handler passed in.
        new LoadImageConnection(mHandle).start();
        // The click callback finishes the activity. The adapter receives the loading dialog so its
        // load callbacks can close it.
        showRecyAdapter = new PreViewUrlAdapter(this, fileScanImgList, ()->{
            finish();
        }, globalLoadingDialog);
        // With nothing to load, nothing would close the loading dialog.
        if (fileScanImgList.isEmpty()) {
            globalLoadingDialog.dismissLoading();
        }
        lm = new LinearLayoutManager(this);
        // A horizontal layout together with the PagerSnapHelper below moves one page per swipe.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShowRecy.setLayoutManager(lm);
        mShowRecy.setAdapter(showRecyAdapter);
        mShowRecy.scrollToPosition(fileScanImgList.size());
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mShowRecy);
        // The counter starts at 1 whichever position the list shows first. The scroll listener
        // updates it once scrolling changes state.
        mShowTvNum.setText(1 + "/" + fileScanImgList.size());
        mShowRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change. findSnapView returns null when there is no
                // child to snap to, and then the counter is left unchanged. For example, snapping
                // to adapter position 2 of 5 shows "3/5".
                View view = snapHelper.findSnapView(lm);
                if (view == null) {
                    return;
                }
                onScrollPosition = lm.getPosition(view) + 1;
                mShowTvNum.setText(onScrollPosition + "/" + fileScanImgList.size());

            }
        });

    }


    /**
     * A non-static inner thread, so it can call getIntent on the activity. It keeps the activity
     * referenced until run returns.
     */
    public class LoadImageConnection extends Thread {
        Handler handler;

        public LoadImageConnection(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // The bytes arrive as a Binder inside the extras rather than as a byte array. A
                // missing extra or a different binder type throws here and is only printed.
                PreViewUrlBigBinder preViewUrlBigBinder = (PreViewUrlBigBinder) getIntent().getExtras().getBinder("bytes");
                byte[] bytes = preViewUrlBigBinder.getBytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Message msg = new Message();
                // The what value marks the message as carrying the decoded bitmap. obj holds that
                // Bitmap, or null when decodeByteArray cannot decode the bytes.
                msg.what = 100;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
