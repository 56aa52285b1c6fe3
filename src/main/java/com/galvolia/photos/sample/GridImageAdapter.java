/*
 * Backs a grid of chosen photos followed by one trailing "add" tile that is shown while the list
 * is below selectMax. Photo tiles load their uri with Glide and carry a delete icon. The add
 * tile's click calls openPicture on the listener. The list is the caller's own object, so the
 * caller and this adapter share it and both change it. After removals, the add tile must be
 * re-announced when the list drops below the cap.
 */
package com.galvolia.photos.sample;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolia.photos.R;
import com.galvolia.photos.models.album.entity.Photo;

import java.util.ArrayList;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public static final String TAG = "PictureSelector";

    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    private final LayoutInflater mInflater;
    private ArrayList<Photo> list = new ArrayList<>();
    /**
     * Cap on photo tiles; reaching it hides the add tile. The owner recomputes it from its own
     * counters.
     */
    private int selectMax = 9;

    private OnItemClickListener mItemClickListener;

    /**
     * The list is kept by reference, so the caller's later clear or addAll is seen here once the
     * caller sends a notify call.
     */
    public GridImageAdapter(Context context, ArrayList<Photo> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Ignores NO_POSITION and out-of-range indexes, then announces the removal and rebinds the
     * tiles from position onward so their indexes refresh.
     */
    public void delete(int position) {
        try {
            if (position != RecyclerView.NO_POSITION && list.size() > position) {
                list.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public ArrayList<Photo> getData() {
        return list;
    }

    /**
     * Changes only the list and sends no notify call, so the caller must refresh the grid itself.
     */
    public void remove(int position) {
        if (position < list.size()) {
            list.remove(position);
        }
    }

    /**
     * One extra slot for the add tile while under the cap: with selectMax 9 and 3 photos the count
     * is 4, and position 3 is the add tile; with 9 photos the count is 9 and there is no add tile.
     */
    @Override
    public int getItemCount() {
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_sample_filter_image, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mIvDel;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            mIvDel = view.findViewById(R.id.iv_del);
        }
    }


    /**
     * The add tile is only ever the slot just past the last photo, so position == size marks it.
     */
    private boolean isShowAddItem(int position) {
        int size = list.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.drawable.ic_add_image);
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.openPicture();
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the icon's space, so add and photo tiles share one
            // layout and size.
            holder.mIvDel.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvDel.setVisibility(View.VISIBLE);
            holder.mIvDel.setOnClickListener(v -> {
                // Read at click time, not from the bound position, because earlier deletions may
                // have shifted this tile since it was bound.
                int index = holder.getAbsoluteAdapterPosition();
                if (index != RecyclerView.NO_POSITION && list.size() > index) {
                    // A full list gets its add tile back at the end.
                    boolean addTileBack = list.size() == selectMax;
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Example: selectMax 9 and 9 photos; deleting index 2 leaves 8, getItemCount
                    // becomes 9, and position 8 is announced as the returning add tile.
                    if (addTileBack) {
                        notifyItemInserted(list.size());
                    }
                    // Rebinds tiles from the removed index to the end so each one's later clicks
                    // and images match its new position.
                    notifyItemRangeChanged(index, list.size());
                }
            });
            Photo photo = list.get(position);
            // Only logs the original-image flag and path; the tile shows uri either way.
            if (photo.selectedOriginal) {
                Log.i(TAG, "是否开启原图功能::" + true);
                Log.i(TAG, "开启原图功能后地址::" + photo.path);
            }
            // Center-cropped into the tile with a grey placeholder while loading; ALL caches both
            // the fetched data and the cropped result on disk.
            Glide.with(holder.itemView.getContext())
                    .load(photo.uri)
                    .centerCrop()
                    .placeholder(R.color.ef_transparent_gray)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImg);

            // The tile click is only wired if a listener was set before this bind.
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    int index = holder.getAbsoluteAdapterPosition();
                    mItemClickListener.onItemClick(v, index);
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void openPicture();
    }
}
