/*
 * Builds each album row in code as a plain text view showing String.valueOf of its item, and tints
 * the row at selectedPosition. A tap moves the selection to the tapped row, redraws the list and
 * passes the position to the listener.
 */
package com.galvolia.photos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;

/**
 * Rows of the album list, one per album; the selected row is highlighted and a tap is passed on.
 */
public class AlbumItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Object> items;
    private int selectedPosition;
    private final OnClickListener listener;

    public AlbumItemsAdapter(Context context, ArrayList<Object> items, int selectedPosition, OnClickListener listener) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Rows span the list's width and are 62 dp tall.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(62)));
        row.setPadding(ConvertUtils.dp2px(16), 0, ConvertUtils.dp2px(16), 0);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // ViewHolder is abstract, so an empty anonymous subclass is made.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(String.valueOf(items.get(position)));
        row.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.WHITE);
        row.setOnClickListener(v -> {
            // Read at tap time, since the position bound earlier may have changed.
            int index = holder.getAbsoluteAdapterPosition();
            selectedPosition = index;
            // Rebinds every row so the old highlight clears and the new one shows.
            notifyDataSetChanged();
            // Both arguments get the same index.
            listener.onAlbumItemClick(index, index);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnClickListener {
        void onAlbumItemClick(int position, int realPosition);
    }
}
