/*
 * Drives a RecyclerView shown inside a PopupWindow: two fixed action rows come first, then one row
 * per LocalMediaFolder. Every adapter position maps onto `folders` with an offset of two, so
 * getItemCount, onBindViewHolder and Holder.onClick must agree on that offset. A click first
 * dismisses the popup. Positions 0 and 1 then go to the OnMediaActionListener, and later positions
 * go to the OnFolderSelectListener. Both listeners are called without null checks, so both must be
 * set before the list can be clicked.
 */
package com.jd.lib.unification.album.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.lib.unification.album.view.FolderPopupWindow;
import com.jingdong.app.util.image.JDDisplayImageOptions;

import java.util.ArrayList;

// 文件夹列表：前两行为拍照、录像，其后每行一个文件夹（封面、名称与数量）
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    private final PopupWindow popup;
    private final ArrayList<LocalMediaFolder> folders;
    private final JDDisplayImageOptions options = JDDisplayImageOptions.createSimple();
    private OnMediaActionListener actionListener;
    private FolderPopupWindow.OnFolderSelectListener selectListener;
    private boolean isDarkMode;

    public interface OnMediaActionListener {
        void onTakePhotoClick();

        void onRecordVideoClick();
    }

    public FolderAdapter(PopupWindow popup, ArrayList<LocalMediaFolder> folders) {
        this.popup = popup;
        this.folders = folders;
        // These decoding options are handed to the shared image options. inSampleSize 16 asks for
        // a bitmap 1/16 as wide and as high, so a 4000x3000 photo comes out at about 250 by 190,
        // enough for a small cover.
        BitmapFactory.Options decoding = new BitmapFactory.Options();
        decoding.inSampleSize = 16;
        options.decodingOptions(decoding);
    }

    public void setOnMediaActionListener(OnMediaActionListener listener) {
        actionListener = listener;
    }

    public void setOnFolderSelectListener(FolderPopupWindow.OnFolderSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Rebinds every row so the name colour switches at once; the colour itself is picked in
     * onBindViewHolder.
     */
    public void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_uni_album_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Action rows clear the cover so an image left on a recycled folder row does not linger.
        if (position < 2) {
            holder.cover.setImageDrawable(null);
            holder.name.setText(position == 0 ? R.string.uni_album_take_photo : R.string.uni_album_record_video);
        } else {
            // Offset of two, e.g. position 2 shows folders.get(0).
            LocalMediaFolder folder = folders.get(position - 2);
            options.displayImage(folder.getFirstImagePath(), holder.cover);
            holder.name.setText(folder.getName() + " (" + folder.getImageNum() + ")");
        }
        // The colour is set on every bind, for action and folder rows alike, so recycled holders
        // follow a dark-mode change.
        holder.name.setTextColor(holder.name.getResources().getColor(isDarkMode
                ? com.jingdong.common.R.color.un_content_level_1_dark : com.jingdong.common.R.color.un_content_level_1));
    }

    @Override
    public int getItemCount() {
        // Two action rows plus the folders; an empty folder list still shows the two actions.
        return folders.size() + 2;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView name;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.lib_uni_album_folder_cover);
            name = view.findViewById(R.id.lib_uni_album_folder_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the current list rather than the
            // list at bind time.
            int position = getAdapterPosition();
            // The popup closes before any callback, so listeners run with it already dismissed.
            popup.dismiss();
            if (position == 0) {
                actionListener.onTakePhotoClick();
            } else if (position == 1) {
                actionListener.onRecordVideoClick();
            } else {
                LocalMediaFolder folder = folders.get(position - 2);
                selectListener.onFolderSelected(folder.getName(), folder.getImages());
            }
        }
    }
}
