/*
 * Shows media folders in a drop-down popup whose content is a vertical RecyclerView backed by a
 * FolderAdapter, which is given the popup and the folder list. Dark mode and both listeners are
 * forwarded to the adapter. Setting the folder listener also makes dismissing the popup call
 * onFolderPopupDismiss. Each showAsDropDown rebinds the rows first.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.album.adapter.FolderAdapter;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jingdong.common.unification.album.LocalMedia;

import java.util.ArrayList;

// 标题栏下方弹出的文件夹列表
public class FolderPopupWindow extends PopupWindow {
    private final RecyclerView list;
    private final FolderAdapter adapter;

    public interface OnFolderSelectListener {
        void onFolderSelected(String title, ArrayList<LocalMedia> medias);

        void onFolderPopupDismiss();
    }

    public FolderPopupWindow(Context context, ArrayList<LocalMediaFolder> folders, boolean isDarkMode) {
        super(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FolderAdapter(this, folders);
        list.setAdapter(adapter);
        setContentView(list);
        // Spans the full width; the height is left to the PopupWindow default.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with outside touch lets a tap outside the list close the
        // popup; transparent keeps the list's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable so the popup takes key input, letting back close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setDarkMode(isDarkMode);
    }

    public void setDarkMode(boolean isDarkMode) {
        // The list background comes from the level-1 background colour in its dark or light
        // variant, matching the screen.
        list.setBackgroundResource(isDarkMode ? com.jingdong.common.R.color.un_bg_level_1_dark
                : com.jingdong.common.R.color.un_bg_level_1);
        adapter.setDarkMode(isDarkMode);
    }

    public void setOnMediaActionListener(FolderAdapter.OnMediaActionListener listener) {
        adapter.setOnMediaActionListener(listener);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        adapter.setOnFolderSelectListener(listener);
        // Replaces any dismiss listener set before, so the latest folder listener is the one told
        // about dismissal.
        setOnDismissListener(listener::onFolderPopupDismiss);
    }

    // 打开时按当前的文件夹列表展示
    @Override
    public void showAsDropDown(View anchor) {
        // Rebinds the rows before showing, so changes to the folder data since the last show
        // appear.
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }
}
