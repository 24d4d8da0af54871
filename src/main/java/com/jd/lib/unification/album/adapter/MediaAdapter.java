/*
 * Binds a grid of LocalMedia thumbnails and keeps the selection list shared with its caller.
 * `selectedMedia` is the list object passed to the constructor or setData, and checkbox clicks add
 * to and remove from it in place, so the caller sees the changes directly. A tap on the cell hands
 * both lists and the position to OnMediaItemClickListener. A tap on the checkbox toggles selection
 * within maxCount and reports the list to OnSelectedChangeListener.
 */
package com.jd.lib.unification.album.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.util.MediaTypeUtil;
import com.jingdong.app.util.image.JDDisplayImageOptions;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.util.ArrayList;

// 相册网格：缩略图、视频时长、选择框
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {
    private final Context context;
    private final int maxCount;
    private final JDDisplayImageOptions options;
    private ArrayList<LocalMedia> showMedia;
    private ArrayList<LocalMedia> selectedMedia;
    private boolean isDarkMode;
    private OnMediaItemClickListener itemClickListener;
    private OnSelectedChangeListener selectedChangeListener;

    public interface OnMediaItemClickListener {
        void onMediaItemClick(ArrayList<LocalMedia> allMedia, ArrayList<LocalMedia> selectedMedia, int position, View anchorView);
    }

    public interface OnSelectedChangeListener {
        void onSelectedMediaChanged(ArrayList<LocalMedia> selectedMedia);
    }

    public MediaAdapter(Context context, int cameraOrVideoAction, String source, String videoMinTime, String videoMaxTime,
                        ArrayList<LocalMedia> showMedia, ArrayList<LocalMedia> selectedMedia, int canSelectMediaCount,
                        JDDisplayImageOptions options) {
        this.context = context;
        this.showMedia = showMedia;
        this.selectedMedia = selectedMedia;
        // maxCount is checked only when adding, so a selection list handed in already larger than
        // it is kept as is.
        maxCount = canSelectMediaCount;
        this.options = options;
    }

    /**
     * Both references are replaced, not copied, and then every cell is rebound so checkbox states
     * follow the new selection.
     */
    public void setData(ArrayList<LocalMedia> showMedia, ArrayList<LocalMedia> selectedMedia) {
        this.showMedia = showMedia;
        this.selectedMedia = selectedMedia;
        notifyDataSetChanged();
    }

    public void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        notifyDataSetChanged();
    }

    public void setOnMediaItemClickListener(OnMediaItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_uni_album_item_media, parent, false);
        // The cell height is a quarter of the parent's width, e.g. 1080 px gives 270 px cells;
        // this makes square cells when the grid spans four columns.
        view.getLayoutParams().height = parent.getWidth() / 4;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LocalMedia media = showMedia.get(position);
        options.displayImage(media.getPath(), holder.image);
        holder.duration.setVisibility(MediaTypeUtil.isVideo(media.getPictureType()) ? View.VISIBLE : View.GONE);
        // getDuration is divided by 1000 to get whole seconds for formatElapsedTime, e.g. 75500
        // gives 75, shown as 01:15. The text is set even when the label is hidden.
        holder.duration.setText(DateUtils.formatElapsedTime(media.getDuration() / 1000));
        // contains relies on LocalMedia.equals, so whether a cell shows as checked depends on how
        // LocalMedia defines equality.
        holder.check.setChecked(selectedMedia.contains(media));
        holder.itemView.setBackgroundResource(isDarkMode ? com.jingdong.common.R.color.un_bg_level_1_dark
                : com.jingdong.common.R.color.un_bg_level_1);
    }

    @Override
    public int getItemCount() {
        return showMedia.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView duration;
        final CheckBox check;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.lib_uni_album_media_image);
            duration = view.findViewById(R.id.lib_uni_album_media_duration);
            check = view.findViewById(R.id.lib_uni_album_media_check);
            view.setOnClickListener(this);
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on the cell opens the item callback and returns without touching the
            // selection; only the checkbox reaches the toggle below. itemClickListener has no null
            // check here.
            if (v == itemView) {
                itemClickListener.onMediaItemClick(showMedia, selectedMedia, position, v);
                return;
            }
            LocalMedia media = showMedia.get(position);
            // remove returns true when the item was selected, which deselects it; false falls
            // through to the add path.
            if (!selectedMedia.remove(media)) {
                // At the limit, the checkbox that the click has already ticked is unticked again
                // and a toast names the limit, e.g. with maxCount 9 and 9 selected the tenth is
                // refused.
                if (selectedMedia.size() >= maxCount) {
                    check.setChecked(false);
                    ToastUtils.shortToast(context.getString(R.string.uni_album_select_max_toast, maxCount));
                    return;
                }
                selectedMedia.add(media);
            }
            // Rebinding the cell resyncs its checkbox with selectedMedia.
            notifyItemChanged(position);
            // Unlike the item listener, this listener is optional.
            if (selectedChangeListener != null) {
                selectedChangeListener.onSelectedMediaChanged(selectedMedia);
            }
        }
    }
}
