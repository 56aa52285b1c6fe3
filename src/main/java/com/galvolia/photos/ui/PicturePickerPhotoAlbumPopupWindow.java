/*
 * Shows a list of albums in a popup that slides in from the top and reports the chosen entry to
 * the registered OnClickListener. The constructor sets the content view and stores the list, then
 * initView builds the RecyclerView and hands the same list reference to AlbumItemsAdapter. This
 * lets callers change that list and then call notifyDataSetChanged. Item clicks arrive from the
 * adapter in onAlbumItemClick and go out as onSubmit, and each call to dismiss here first sends
 * onDismiss.
 */
package com.galvolia.photos.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.galvolia.photos.R;
import com.galvolia.photos.ui.adapter.AlbumItemsAdapter;

import java.util.ArrayList;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class PicturePickerPhotoAlbumPopupWindow extends BasePopupWindow implements AlbumItemsAdapter.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Replaced by the list passed to the constructor, and that same reference is what the adapter
     * receives.
     */
    private ArrayList<Object> albumItemList = new ArrayList<>();
    private AlbumItemsAdapter albumItemsAdapter;

    private OnClickListener mOnClickListener;

    private Context context;

    /**
     * setContentView has to run before initView, because initView looks up the RecyclerView inside
     * that layout. The list must not be null, since initView reads its size.
     */
    public PicturePickerPhotoAlbumPopupWindow(Context context,ArrayList<Object> albumItemList) {
        super(context);
        setContentView(createPopupById(R.layout.popup_picture_pick_photo_album));
        this.context = context;
        this.albumItemList = albumItemList;
        setBlurBackgroundEnable(false);
        setAlignBackground(true);

        // 初始化UI
        initView();

        // 初始化监听
        initListener();

    }

    private void initView() {
        mRecyclerView = findViewById(R.id.select_img_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        albumItemsAdapter = new AlbumItemsAdapter(context,albumItemList,0,this);
        mRecyclerView.setAdapter(albumItemsAdapter);
        // Each row is counted as 62dp, and the height is capped at 66% of the screen. For example,
        // on a 2000px screen at 3px per dp the cap is 1320px and a row is 186px. Seven rows
        // (1302px) keep the layout's own height, while eight rows (1488px) are cut to 1320px and
        // scroll.
        int rvHeight = albumItemList.size() * ConvertUtils.dp2px(62);
        int maxHeight = (int) (ScreenUtils.getScreenHeight() * 0.66);
        if(rvHeight > maxHeight) {
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = maxHeight;
            mRecyclerView.setLayoutParams(layoutParams);
        }
    }

    private void initListener() {

    }

    @Nullable
    @Override
    protected View onCreateAnimateView() {
        // Only the view with id content is animated, not the whole popup window.
        return findViewById(R.id.content);
    }

    @Nullable
    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow();
    }

    @Nullable
    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_TOP).toShow();
    }

    @Override
    public void dismiss() {
        // onDismiss fires before super.dismiss, so the listener hears about it while the popup is
        // still showing.
        if(mOnClickListener != null){
            mOnClickListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAlbumItemClick(int pos,int pathPos) {
        if (mOnClickListener != null) {
            mOnClickListener.onSubmit(pos,pathPos);
        }
    }

    /**
     * Redraws the rows from the shared list. The height cap from initView is not computed again.
     */
    public void notifyDataSetChanged(){
        albumItemsAdapter.notifyDataSetChanged();
    }

    public interface OnClickListener {
        void onSubmit(int pos,int pathPos);

        void onDismiss();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

}
