/*
 * Shows a swipeable pager over the media list held by SelectedMediaHolder. It lets the user tick
 * or untick the visible item in a copy of the caller's selection, capped at maxCount, and can send
 * a video item to VideoEditorActivity. PreviewAdapter's setPrimaryItem records the visible page in
 * currentPage, starts and stops video pages, and keeps the check box and edit button in step.
 * Edited videos returned in onActivityResult are kept in editVideos and are also selected while
 * room remains. Back and confirm both exit through finishWithResult, which reports RESULT_OK with
 * the selection.
 */
package com.jd.lib.unification.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.util.MediaDurationUtil;
import com.jd.lib.unification.album.util.MediaTypeUtil;
import com.jd.lib.unification.album.util.SelectedMediaHolder;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.album.view.VideoPlayer;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jingdong.app.util.image.JDDisplayImageOptions;
import com.jingdong.common.BaseActivity;
import com.jingdong.common.unification.filter.FilterTools;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.common.unification.video.VideoParam;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 相册预览页：左右滑动查看图片和视频，勾选、编辑视频
 */
public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<LocalMedia> medias;
    /**
     * Working copy of the caller's selection; the caller sees changes only through the intent
     * built in finishWithResult.
     */
    private ArrayList<LocalMedia> selected;
    /**
     * Every video the editor returns during this visit, sent back under editVideos whether or not
     * it also fit into selected.
     */
    private final ArrayList<LocalMedia> editVideos = new ArrayList<>();
    private int maxCount;
    /**
     * Raw editor action from the intent: 0 turns editing off, and any other value reaches the
     * editor minus one.
     */
    private int editAction;
    /**
     * True only when the loadVideo extra is set and editAction is nonzero; with isVideo it decides
     * whether the edit button shows.
     */
    private boolean canEdit;
    private DropDownViewPager pager;
    private CheckBox checkView;
    private View editView;
    /**
     * The page object the adapter last made primary, or null before the first page; compared by
     * identity in setPrimaryItem and released in onDestroy.
     */
    private Object currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_album_activity_picture_preview);
        Intent intent = getIntent();
        // Pager positions and the position extra index this shared list, so both must refer to the
        // same order.
        medias = SelectedMediaHolder.getInstance().getMedias();
        // Copied so ticks here do not change the intent's list; the selcteMedias extra must be
        // present, since the ArrayList copy constructor needs a non-null collection.
        selected = new ArrayList<>(intent.getParcelableArrayListExtra("selcteMedias"));
        maxCount = intent.getIntExtra("canSelectedMediaCount", 9);
        editAction = intent.getIntExtra("videoEditoAction", 0);
        // Editing needs both the loadVideo flag and a nonzero action, so an action of 0 hides the
        // edit button even for videos.
        canEdit = intent.getBooleanExtra("loadVideo", false) && editAction != 0;

        pager = findViewById(R.id.lib_uni_preview_pager);
        checkView = findViewById(R.id.lib_uni_preview_check);
        editView = findViewById(R.id.lib_uni_preview_edit);
        checkView.setOnClickListener(this);
        editView.setOnClickListener(this);
        findViewById(R.id.lib_uni_preview_confirm).setOnClickListener(this);
        pager.setAdapter(new PreviewAdapter());
        // Jumps to the tapped item without animation; once the pager makes that page primary,
        // setPrimaryItem starts playback if it is a video.
        pager.setCurrentItem(intent.getIntExtra("position", 0), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three buttons act on the item the pager currently shows.
        LocalMedia media = medias.get(pager.getCurrentItem());
        if (id == R.id.lib_uni_preview_check) {
            // Removing is always allowed, even at the cap; adding is refused with a toast once
            // size reaches maxCount, e.g. maxCount 2 with two selected leaves the third
            // unselected.
            if (selected.contains(media)) {
                selected.remove(media);
            } else if (selected.size() >= maxCount) {
                ToastUtils.shortToast(getString(R.string.uni_album_select_max_toast, maxCount));
            } else {
                selected.add(media);
            }
            // Set from the list rather than toggled, so a refused add shows unchecked even though
            // the CheckBox flipped itself on click.
            checkView.setChecked(selected.contains(media));
        } else if (id == R.id.lib_uni_preview_edit) {
            Intent intent = getIntent();
            VideoParam param = new VideoParam();
            param.editorVideoPath = media.getPath();
            // Shifts the action down by one, e.g. editAction 1 gives editorFunctionControl 0.
            param.editorFunctionControl = editAction - 1;
            // Duration extras are strings of whole seconds turned into milliseconds, e.g. "10"
            // becomes 10000; a missing or non-numeric extra makes Long.parseLong throw
            // NumberFormatException.
            param.cutMaxTime = Long.parseLong(intent.getStringExtra("videoMaxDuration")) * 1000;
            param.cutMinTime = Long.parseLong(intent.getStringExtra("videoMinDuration")) * 1000;
            param.filterTypes = Arrays.asList(FilterTools.FilterType.ONE_KEY_BEAUTY, FilterTools.FilterType.COLORFUL, FilterTools.FilterType.COLD,
                    FilterTools.FilterType.WARM, FilterTools.FilterType.CARTRIDGE, FilterTools.FilterType.BEAUTY_WHITEN);
            // The editor's answer comes back through onActivityResult, which reads only the result
            // code and extras.
            startActivityForResult(new Intent(this, VideoEditorActivity.class).putExtra("videoParam", param), 1);
        } else {
            // The remaining listener wired in onCreate is the confirm button, which finishes with
            // the back_finish flag set.
            finishWithResult(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying editorReturn counts; a cancelled or empty return changes
        // nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("editorReturn", false)) {
            String out = data.getStringExtra("videoEditorOutPath");
            // Duration and picture type are read from the output file itself.
            LocalMedia media = new LocalMedia(out, MediaDurationUtil.getDuration(out), true, MediaTypeUtil.getPictureType(out));
            editVideos.add(media);
            // The edited video always joins editVideos but is selected only while below the cap,
            // e.g. maxCount 1 with nothing selected adds it.
            if (selected.size() < maxCount) {
                selected.add(media);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * Both exits report RESULT_OK with the current selection, so backing out still hands ticks and
     * unticks to the caller; only confirm adds back_finish.
     */
    private void finishWithResult(boolean backFinish) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selcteMedias", selected);
        // The editVideos extra is left out entirely when nothing was edited.
        if (!editVideos.isEmpty()) {
            data.putParcelableArrayListExtra("editVideos", editVideos);
        }
        if (backFinish) {
            data.putExtra("back_finish", true);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setPrimaryItem stops the previous video before switching pages, so the primary page
        // holds the only player left to stop and release.
        if (currentPage instanceof VideoPlayer) {
            ((VideoPlayer) currentPage).stop();
            ((VideoPlayer) currentPage).release();
        }
    }

    /**
     * Each page object is the page's root view itself, which isViewFromObject, destroyItem and
     * setPrimaryItem all depend on.
     */
    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = medias.get(position).getPath();
            View page;
            // Video items get an inflated layout, which setPrimaryItem treats as a video only if
            // its root is a VideoPlayer; other items get a plain ImageView.
            if (MediaTypeUtil.isVideo(medias.get(position).getPictureType())) {
                page = getLayoutInflater().inflate(R.layout.lib_uni_album_preview_video, container, false);
            } else {
                ImageView imageView = new ImageView(PicturePreviewActivity.this);
                // Loads the path into the view with EXIF orientation taken into account.
                JDDisplayImageOptions.createSimple().considerExifParams(true).displayImage(path, imageView);
                page = imageView;
            }
            // The view must be attached to the container before it is returned as the page object.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 切换到新页面：停止上一页视频，播放当前页视频，刷新勾选和编辑按钮
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager may call this again for the page that is already primary; the identity
            // check keeps a playing video from restarting.
            if (object == currentPage) {
                return;
            }
            if (currentPage instanceof VideoPlayer) {
                ((VideoPlayer) currentPage).stop();
            }
            currentPage = object;
            boolean isVideo = object instanceof VideoPlayer;
            // The video URI is set only when the page becomes primary, so neighbouring video pages
            // do not load or play.
            if (isVideo) {
                ((VideoPlayer) object).setVideoUri(Uri.fromFile(new File(medias.get(position).getPath())));
                ((VideoPlayer) object).start();
            }
            // Resyncs the check box for the new position, since one check box serves every page.
            checkView.setChecked(selected.contains(medias.get(position)));
            editView.setVisibility(canEdit && isVideo ? View.VISIBLE : View.GONE);
        }
    }
}
