/*
 * Demo screen for the album and camera picker. Checkboxes and two counters, an image cap and a
 * video cap, set the picker options. A four-column grid shows the picked photos through an adapter
 * that shares the resultPhotos list. Tapping the add tile opens the camera or the album with
 * request code 101. onActivityResult replaces the list with the returned photos and compresses the
 * first one.
 */
package com.galvolia.photos.sample;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.galvolia.common.swipebacklayout.lib.app.SwipeBackActivity;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.galvolia.common.utils.luban.CompressionPredicate;
import com.galvolia.common.utils.luban.Luban;
import com.galvolia.photos.Builder.AlbumBuilder;
import com.galvolia.photos.EasyPhotos;
import com.galvolia.photos.R;
import com.galvolia.photos.models.album.entity.Photo;
import com.galvolia.photos.ui.widget.FullyGridLayoutManager;
import com.galvolia.photos.ui.widget.GridSpacingItemDecoration;

import java.io.IOException;
import java.util.ArrayList;

public class SampleActivity extends SwipeBackActivity implements View.OnClickListener {
    private ArrayList<Photo> resultPhotos = new ArrayList<>();
    private RecyclerView recycler;
    private GridImageAdapter mAdapter;

    private TextView tv_select_num;
    /**
     * The image and video caps are summed into the adapter's cap, so the grid holds images and
     * videos together.
     */
    private int maxSelectNum = 9;
    private CheckBox cbCamera;
    private CheckBox cbUseWidth;
    private CheckBox cbShowCamera;
    private CheckBox cbOnlyVideo;
    private CheckBox cbShowGif;
    private CheckBox cbOriginal;

    private TextView tv_select_video_num;
    private int maxSelectVideoNum = 1;

    private CheckBox cbShowVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);

        tv_select_num = findViewById(R.id.tv_select_num);
        tv_select_video_num = findViewById(R.id.tv_select_video_num);
        recycler = findViewById(R.id.recycler);
        cbCamera = findViewById(R.id.cb_camera);
        cbUseWidth = findViewById(R.id.cb_use_width);
        cbShowCamera = findViewById(R.id.cb_show_camera);
        cbOnlyVideo = findViewById(R.id.cb_only_video);
        cbShowGif = findViewById(R.id.cb_show_gif);
        cbOriginal = findViewById(R.id.cb_original);
        //视频
        cbShowVideo = findViewById(R.id.cb_show_video);//是否显示视频

        findViewById(R.id.minus).setOnClickListener(this);
        findViewById(R.id.plus).setOnClickListener(this);
        findViewById(R.id.video_minus).setOnClickListener(this);
        findViewById(R.id.video_plus).setOnClickListener(this);

        // The four spans match the four columns given to the spacing decoration below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        // Turning off change animations keeps rebinds such as the adapter's notifyItemRangeChanged
        // from cross-fading tiles; the cast relies on the default animator being a
        // SimpleItemAnimator.
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recycler.addItemDecoration(new GridSpacingItemDecoration(4, ConvertUtils.dp2px(8), false));
        // resultPhotos is the same object the adapter reads, and onActivityResult edits it in
        // place.
        mAdapter = new GridImageAdapter(this, resultPhotos);
        // With the defaults 9 and 1 the grid shows the add tile until it holds 10 items.
        mAdapter.setSelectMax(maxSelectNum + maxSelectVideoNum);
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void openPicture() {
                // Camera mode skips every album option below; both paths report back under request
                // code 101.
                if (cbCamera.isChecked()) {
                    EasyPhotos.createCamera(SampleActivity.this, cbUseWidth.isChecked())
                            .start(101);
                } else {
                    AlbumBuilder builder = EasyPhotos.createAlbum(SampleActivity.this, cbShowCamera.isChecked(), cbUseWidth.isChecked());
                    // The video cap is passed before the image cap.
                    builder.complexSelector(false, maxSelectVideoNum, maxSelectNum);
                    if (cbOnlyVideo.isChecked()) {
                        builder.onlyVideo();
                    }
                    //设置默认选中的图片/视频
                    builder.setSelectedPhotos(resultPhotos, true);
                    builder.setGif(cbShowGif.isChecked());
                    builder.setVideo(cbShowVideo.isChecked());
                    builder.setOriginalMenu(cbOriginal.isChecked(), cbOriginal.isChecked(), "");
                    // The current photos are passed as already selected, so the picker's result is
                    // the full new selection, not just additions.
                    builder.start(101);
                }


            }

            @Override
            public void onItemClick(View v, int position) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.minus) {
            // Minus stops at 1 and plus has no upper bound; each change re-sends the summed cap to
            // the adapter.
            if (maxSelectNum > 1) {
                maxSelectNum--;
            }
            tv_select_num.setText(String.valueOf(maxSelectNum));
            mAdapter.setSelectMax(maxSelectNum + maxSelectVideoNum);
        } else if (id == R.id.plus) {
            maxSelectNum++;
            tv_select_num.setText(String.valueOf(maxSelectNum));
            mAdapter.setSelectMax(maxSelectNum + maxSelectVideoNum);
        } else if (id == R.id.video_minus) {
            if (maxSelectVideoNum > 1) {
                maxSelectVideoNum--;
            }
            tv_select_video_num.setText(String.valueOf(maxSelectVideoNum));
            mAdapter.setSelectMax(maxSelectVideoNum + maxSelectNum);
        } else if (id == R.id.video_plus) {
            maxSelectVideoNum++;
            tv_select_video_num.setText(String.valueOf(maxSelectVideoNum));
            mAdapter.setSelectMax(maxSelectVideoNum + maxSelectNum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the grid unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // clear plus addAll keeps the list object the adapter holds, so notifyDataSetChanged
            // is enough to show the new photos.
            resultPhotos.clear();
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            resultPhotos.addAll(photos);
            mAdapter.notifyDataSetChanged();
            LogUtils.e("onActivityResult-->", mAdapter.getData());

            //压缩
            try {
                // Only the first returned photo is compressed, with 100 passed to ignoreBy and a
                // filter that decides which paths are processed.
                Luban.with(SampleActivity.this)
                        .load(photos.get(0).uri)
                        .ignoreBy(100)
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Empty paths and GIFs are excluded whatever their case: "a.GIF"
                                // lowercases to "a.gif" and returns false, while "a.jpg" returns
                                // true.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        }).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
