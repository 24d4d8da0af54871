/*
 * Holds the thumbnail strip. Items are appended one at a time as they arrive, and each is shown in
 * a fixed-width, full-height, center-cropped ImageView built in code. The list only grows, so
 * addThumbnail notifies just the new last position and existing rows are not bound again.
 */
package com.jd.lib.unification.video.editor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// 缩略图列表，每来一张显示一张
final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ThumbnailItem> items = new ArrayList<>();
    private final Context context;
    private final int itemWidth;

    ThumbnailAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    void addThumbnail(ThumbnailItem item) {
        items.add(item);
        // Adapter notifications must run on the main thread.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout is inflated, and the holder is an anonymous subclass because
        // RecyclerView.ViewHolder is abstract.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(items.get(position).bitmap);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
