/*
 * Binds each image URL in the list to a zoomable PhotoView page and loads it with Glide. The
 * loading dialog is shared with the activity that created the adapter. The first page whose load
 * succeeds or fails dismisses it, and later results find it already closed. Pages are created
 * through onCreateViewHolder, and each bind starts a new Glide request into that page's view.
 */
package com.galvolia.photos.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.photos.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreViewUrlAdapter extends RecyclerView.Adapter<PreViewUrlAdapter.ImageHolder> {

    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder read it directly, so
     * changes made by the caller only appear after a notify call.
     */
    private List<String> mImageList;
    private Context mContext;
    private OnPreViewClickListener onPreViewClickListener;
    private GlobalLoadingDialog globalLoadingDialog;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public PreViewUrlAdapter(Context mContext, List<String> mImageList, OnPreViewClickListener onPreViewClickListener, GlobalLoadingDialog globalLoadingDialog) {
        this.mContext = mContext;
        this.mImageList = mImageList;
        this.onPreViewClickListener = onPreViewClickListener;
        this.globalLoadingDialog = globalLoadingDialog;
    }

    public interface OnPreViewClickListener {
        void onPreViewClick();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false, because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.preview_url_img_item, parent, false);
        ImageHolder holder = new ImageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        // The target is tied to the holder's view, so binding a recycled holder cancels its older
        // request.
        Glide.with(mContext).load(mImageList.get(position)).into(new CustomViewTarget<PhotoView, Drawable>(holder.mImage) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The isShowing check means that once the dialog is closed, later loads from other
                // pages do nothing to it.
                if(globalLoadingDialog.isShowing()){
                    globalLoadingDialog.dismissLoading();
                }
                // CustomViewTarget does not set the view on its own, so the drawable is applied
                // here.
                holder.mImage.setImageDrawable(resource);
            }

            // errorDrawable is ignored, so a page whose load failed keeps whatever drawable the
            // view already held.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed image ends the wait too.
                if(globalLoadingDialog.isShowing()){
                    globalLoadingDialog.dismissLoading();
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // Called when Glide releases the request, for example when the holder is rebound.
                // Setting the placeholder drops the view's hold on a drawable that Glide may
                // reuse.
                holder.mImage.setImageDrawable(placeholder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One page per URL, so an empty list gives zero pages and no load callback ever runs.
        return mImageList.size();
    }

    /**
     * Looks up the PhotoView once per inflated item, so binding does not repeat the findViewById
     * call.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        private final PhotoView mImage;

        public ImageHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.show_img_item_view);

        }
    }
}
