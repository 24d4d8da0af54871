/*
 * Hosts a grid picker for local photos and videos that returns the chosen items to its caller as a
 * parcelable list under "selcteMedias". onCreate reads AlbumParam, sets up the grid and theme, and
 * once storage permission is granted loads images, videos or both through MediaLoader; the loader
 * callbacks chain so that a combined folder is inserted at index 0 only after the last load
 * finishes. The activity shares showMedia and selectedMedia with MediaAdapter and swaps these
 * references whenever the adapter, the folder popup or a returning screen hands back new lists.
 * Taps start the preview (request 1002 or 1003), the recorder (1001) or the crop screen (1006),
 * and onActivityResult merges what those screens return. Every exit through finishWithResult or
 * the close button clears SelectedMediaHolder, which carries lists to the preview screen.
 */
package com.jd.lib.unification.album.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.adapter.FolderAdapter;
import com.jd.lib.unification.album.adapter.MediaAdapter;
import com.jd.lib.unification.album.util.AlbumTracker;
import com.jd.lib.unification.album.util.DialogHelper;
import com.jd.lib.unification.album.util.GridSpacingDecoration;
import com.jd.lib.unification.album.util.MediaDurationUtil;
import com.jd.lib.unification.album.util.MediaLimitChecker;
import com.jd.lib.unification.album.util.MediaLoader;
import com.jd.lib.unification.album.util.MediaTypeUtil;
import com.jd.lib.unification.album.util.SelectedMediaHolder;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jd.lib.unification.album.view.DropDownViewPager;
import com.jd.lib.unification.album.view.FolderPopupWindow;
import com.jd.lib.unification.image.cut.ImageCropActivity;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;
import com.jingdong.app.util.image.JDDisplayImageOptions;
import com.jingdong.common.BaseActivity;
import com.jingdong.common.DpiUtil;
import com.jingdong.common.permission.PermissionHelper;
import com.jingdong.common.unification.album.AlbumParam;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.common.unification.filter.FilterTools;
import com.jingdong.common.unification.statusbar.UnStatusBarTintUtil;
import com.jingdong.common.unification.video.VideoParam;
import com.jingdong.common.utils.DeepDarkChangeManager;
import com.jingdong.common.utils.StringUtil;
import com.jingdong.jdsdk.mta.JDMtaUtils;
import com.jingdong.jdsdk.utils.DPIUtil;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for clicks, grid item taps, selection changes, camera and record
 * tiles, and folder popup events, so every path that changes the shown or selected lists runs
 * through this class.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener,
        MediaAdapter.OnMediaItemClickListener, MediaAdapter.OnSelectedChangeListener,
        FolderAdapter.OnMediaActionListener, FolderPopupWindow.OnFolderSelectListener {
    ImageView leftButton;
    RelativeLayout rootView;
    View titleBar;
    TextView titleView;
    RecyclerView recyclerView;
    RelativeLayout bottomBar;
    TextView previewView;
    Button confirmButton;
    MediaAdapter mediaAdapter;
    /**
     * Cached once in onCreate and then resized in place by updateConfirmButton each time the
     * selection changes.
     */
    private RelativeLayout.LayoutParams confirmLayoutParams;
    /**
     * Lower bound in pixels for the confirm button width, set to 80dp in onCreate before the first
     * updateConfirmButton call.
     */
    private int confirmMinWidth = 0;

    FolderPopupWindow folderPopup;
    /**
     * Holds every loaded image and video in load order, with images first when both kinds load. It
     * becomes the content of the combined folder.
     */
    final ArrayList<LocalMedia> allMedia = new ArrayList<>();
    /**
     * List the grid currently shows. It is reassigned on folder switch and on results from the
     * preview, and captured items are prepended to it.
     */
    ArrayList<LocalMedia> showMedia = new ArrayList<>();
    /**
     * Current selection handed to the adapter and returned to the caller. Several callbacks
     * replace the reference outright instead of editing it.
     */
    ArrayList<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Filled by the loader callbacks. addAllMediaFolder then inserts the combined folder at index
     * 0, and the popup shows this list.
     */
    final ArrayList<LocalMediaFolder> mediaFolders = new ArrayList<>();

    /**
     * Passed to the adapter and read by startVideoRecorder. Values 1 and 3 set up video recording,
     * and any other value, including this default of 2, sends recordFunctionControl 2.
     */
    private int cameraOrVideoAction = 2;
    /**
     * Selects what loadMedia fetches: 0 loads images then videos, 1 loads images only, and any
     * other value loads videos only. Video limits are read from AlbumParam only for 0 and 2.
     */
    private int loadCameraOrVideo = 0;
    /**
     * Zero turns the recorder's editor off. Values 1 and 2 also make the video loader request
     * editor support, and startVideoRecorder sends this value minus one as the editor mode.
     */
    private int videoEditorAction = 1;

    /**
     * Duration limits kept as strings of whole seconds. They are parsed on use and multiplied by
     * 1000 where milliseconds are needed, so "3" becomes 3000 ms.
     */
    private String videoMinTime = "3";
    private String videoMaxTime = "10";

    /**
     * Set to true inside the image loader callback, and videosLoaded below inside the video loader
     * callback.
     */
    boolean imagesLoaded = false;
    boolean videosLoaded = false;
    boolean isDarkMode;
    private AlbumParam albumParam;
    private String sourceTag;

    private boolean needEditorPic = false;
    private boolean showAnimatePic = false;
    /**
     * Maximum selection size. Anything from AlbumParam that is zero or below becomes 9, and a
     * value of 1 switches image taps to the direct return or crop path.
     */
    private int canSelectMediaCount = 1;

    /**
     * Blocks a second item tap from opening another preview until onActivityResult runs and clears
     * it.
     */
    private boolean isItemClickBusy = false;
    /**
     * Only consulted when canSelectMediaCount is 1 and the tapped item is not a video. It chooses
     * the crop screen over returning the image at once.
     */
    private boolean needCutPic = true;
    private int cutShape = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent status bar flag is set before the base onCreate runs, and only when the
        // light or dark status bar switch is available.
        if(UnStatusBarTintUtil.setLightOrDarkEnable(this)) {
            statusBarTransparentEnable = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_album_activity_photo_album);

        Intent intent = getIntent();
        // The instanceof test fails for a missing extra, so without a usable AlbumParam every
        // field keeps the defaults declared above.
        if (intent != null && intent.getParcelableExtra("albumParam") instanceof AlbumParam) {
            albumParam = intent.getParcelableExtra("albumParam");
            if (albumParam != null) {
                sourceTag = albumParam.source;
                cameraOrVideoAction = albumParam.cameraOrVideoAction;
                loadCameraOrVideo = albumParam.loadCameraOrVideo;
                // Video limits and editor mode are read only when videos will be loaded. Blank
                // limits fall back to the same defaults as the field initializers, 3 and 10
                // seconds.
                if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
                    videoMinTime = albumParam.videoMinTime;
                    videoMaxTime = albumParam.videoMaxTime;
                    videoEditorAction = albumParam.videoEditorAction;

                    if (StringUtil.isEmpty(videoMinTime)) {
                        videoMinTime = "3";
                    }

                    if (StringUtil.isEmpty(videoMaxTime)) {
                        videoMaxTime = "10";
                    }
                }

                // Preselected items are copied into this activity's own list, so later edits here
                // do not add to or remove from the list inside AlbumParam.
                if (albumParam.selectedMedia != null && !albumParam.selectedMedia.isEmpty()) {
                    selectedMedia.clear();
                    selectedMedia.addAll(albumParam.selectedMedia);
                }

                needEditorPic = albumParam.needEditorPic;
                showAnimatePic = albumParam.showAnimatePic;
                canSelectMediaCount = albumParam.canSelectMediaCount;

                if (canSelectMediaCount <= 0) {
                    canSelectMediaCount = 9;
                }

                // In single-select mode any preselection is dropped, because a tap in that mode
                // returns or crops one image at once.
                if (canSelectMediaCount == 1) {
                    selectedMedia.clear();
                }

                needCutPic = albumParam.needCutPic;
                cutShape = albumParam.cutShape;
            }
        }

        if (selectedMedia == null) {
            selectedMedia = new ArrayList<>();
        }

        isDarkMode = isAppDarkMode();
        titleBar = findViewById(R.id.lib_ec_photo_album_title_bar);
        leftButton = findViewById(R.id.lib_ec_photo_album_left);
        titleView = findViewById(R.id.lib_ec_photo_album_title);
        rootView = findViewById(R.id.rootView);
        recyclerView = findViewById(R.id.lib_ec_photo_album_recyclerView);
        // The grid has 4 columns and 4dp of spacing between cells. Change animations are turned
        // off so that ticking an item redraws it in place without a flash.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DPIUtil.dip2px(this, 4)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) (recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        }

        bottomBar = findViewById(R.id.lib_ec_photo_album_bottom);
        previewView = findViewById(R.id.lib_ec_album_preview);
        confirmButton = findViewById(R.id.lib_ec_photo_album_confirm);

        confirmLayoutParams = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmMinWidth = DPIUtil.dip2px(80);

        if (loadCameraOrVideo == 1) {
            // With images only and single select, the preview and confirm bar is hidden, because a
            // tap alone finishes the pick.
            bottomBar.setVisibility(canSelectMediaCount == 1 ? View.GONE : View.VISIBLE);
        }

        // Thumbnails are cached in memory only. EXIF orientation is applied so rotated photos show
        // upright.
        JDDisplayImageOptions options = JDDisplayImageOptions
                .createSimple()
                .considerExifParams(true);
        options.cacheInMemory(true);
        options.cacheOnDisk(false);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // 列表缩略图使用RGB_565和较大的采样率解码，节约内存
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 16 decodes one sixteenth of the width and height, so a 4000x3000 photo
        // becomes about a 250x187 bitmap, a small part of the full memory cost.
        decodingOptions.inSampleSize = 16;
        options.decodingOptions(decodingOptions);
        folderPopup = new FolderPopupWindow(this, mediaFolders, isDarkMode);
        folderPopup.setOnMediaActionListener(this);
        folderPopup.setOnFolderSelectListener(this);

        // The adapter is built once around the same list objects held here. Later calls to setData
        // hand it replaced references.
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(this, cameraOrVideoAction, sourceTag, videoMinTime, videoMaxTime, showMedia,
                    selectedMedia, canSelectMediaCount, options);
        }

        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setOnMediaItemClickListener(this);
        // Runs before any media is loaded, so the preview and confirm controls start disabled
        // unless AlbumParam supplied a preselection.
        updateConfirmButton(selectedMedia);

        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        // The title bar is 49dp tall. When the status bar is translucent the status bar height is
        // added so the title stays below it.
        if (isStatusBarTintEnable() && UnStatusBarTintUtil.setLightOrDarkEnable(PhotoAlbumActivity.this)) {
            layoutParams.height = DpiUtil.dip2px(PhotoAlbumActivity.this, 49) + UnStatusBarTintUtil.getStatusBarHeight(PhotoAlbumActivity.this);
        } else {
            layoutParams.height = DpiUtil.dip2px(PhotoAlbumActivity.this, 49);
        }
        titleBar.setLayoutParams(layoutParams);

        if (isDarkMode) {
            applyDarkTheme();
            mediaAdapter.setDarkMode(isDarkMode);
        } else {
            UnStatusBarTintUtil.setStatusBarLightMode(this);
        }

        leftButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        String[] permissions;
        // From Jelly Bean on, both read and write storage permissions are requested. Older levels
        // ask for write only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // When the permissions are already granted this returns true and loading starts right
        // away. Otherwise loading waits for the onGranted callback.
        boolean hasPermission = PermissionHelper.hasGrantedPermissions(PhotoAlbumActivity.this,
                PermissionHelper.generateBundle("unification", PhotoAlbumActivity.class.getSimpleName(), "checkReadStoragePermission"),
                permissions, true, new PermissionHelper.PermissionResultCallBack() {
                    @Override
                    public void onGranted() {
                        loadMedia();
                    }
                });

        if (hasPermission) {
            loadMedia();
        }

        // The base page view report is turned off. Only the evaluation source sends its own page
        // view below.
        setUseBasePV(false);
        //评价发图，页面埋点上报
        if (TextUtils.equals(sourceTag, "fromEvaluate"))
            JDMtaUtils.sendPagePv(this, this, "", "Evaluate_PhotoAlbum", "");

        // Registered here and removed in onDestroy, so theme switches reach this screen while it
        // is alive.
        DeepDarkChangeManager.getInstance().addDeepDarkChangeListener(uiModeListener);
    }

    /**
     * Repaints every bar, text and button with the dark resources and passes the mode to the
     * folder popup if it exists. The grid cells are themed separately through the adapter.
     */
    void applyDarkTheme() {
        UnStatusBarTintUtil.setStatusBarDarkMode(this);
        rootView.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_1_dark);
        leftButton.setImageResource(com.jingdong.common.R.drawable.common_close_selected);
        titleView.setTextColor(this.getResources().getColor(com.jingdong.common.R.color.un_content_level_1_dark));
        bottomBar.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_2_dark);
        previewView.setTextColor(this.getResources().getColorStateList(R.color.lib_uni_album_photo_preview_bg_dark));
        confirmButton.setBackgroundResource(com.jingdong.common.R.drawable.button_b_dark);
        confirmButton.setTextColor(this.getResources().getColorStateList(com.jingdong.common.R.color.button_b_font_color_dark));
        titleBar.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_2_dark);

        if (folderPopup != null){
            folderPopup.setDarkMode(isDarkMode);
        }
    }

    /**
     * Mirror of applyDarkTheme with light resources. It reads isDarkMode, which the listener has
     * already set, to update the popup.
     */
    private void applyLightTheme() {
        UnStatusBarTintUtil.setStatusBarLightMode(this);
        rootView.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_1);
        leftButton.setImageResource(com.jingdong.common.R.drawable.common_close_normal);
        titleView.setTextColor(this.getResources().getColor(com.jingdong.common.R.color.un_content_level_1));
        bottomBar.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_2);
        previewView.setTextColor(this.getResources().getColorStateList(R.color.lib_uni_album_photo_preview_bg));
        confirmButton.setBackgroundResource(com.jingdong.common.R.drawable.button_b);
        confirmButton.setTextColor(this.getResources().getColorStateList(com.jingdong.common.R.color.button_b_font_color));
        titleBar.setBackgroundResource(com.jingdong.common.R.color.un_bg_level_1);

        if (folderPopup != null) {
            folderPopup.setDarkMode(isDarkMode);
        }
    }

    /**
     * Stores the new mode first, then repaints the chrome and tells the adapter so the grid cells
     * follow.
     */
    private DeepDarkChangeManager.OnUIModeChangeListener uiModeListener = new DeepDarkChangeManager.OnUIModeChangeListener() {

        @Override
        public void onChange(boolean isDark) {
            isDarkMode = isDark;
            if (isDarkMode) {
                applyDarkTheme();
            } else {
                applyLightTheme();
            }
            if (mediaAdapter != null) {
                mediaAdapter.setDarkMode(isDarkMode);
            }
        }
    };

    /**
     * Entry point once permission is held. It is reached either directly from onCreate or from the
     * permission callback.
     */
    void loadMedia() {
        if (loadCameraOrVideo == 0) {
            loadAlbumItems(true);
        } else if (loadCameraOrVideo == 1) {
            loadAlbumItems(false);
        } else {
            loadVideoMedia();
        }
    }

    /**
     * Loads images (type 1, no duration bounds). With loadVideo set, the video load is chained
     * from the callback so the combined folder is built only once, after both lists are in.
     */
    private void loadAlbumItems(boolean loadVideo) {
        MediaLoader.loadMedia(1, 0L, 0L, false, this, new MediaLoader.LoadMediaCallback() {

            @Override
            public void onLoadFinished(ArrayList<LocalMediaFolder> localMediaFolders, ArrayList<LocalMedia> allLocalMedias) {
                // Images go in first, so in the combined list they come before the videos.
                imagesLoaded = true;
                // 所有图片文件夹
                mediaFolders.addAll(localMediaFolders);
                // 所有图片
                allMedia.addAll(allLocalMedias);

                if (loadVideo) {
                    loadVideoMedia();
                } else {
                    addAllMediaFolder();
                }
            }
        });
    }

    /**
     * Loads videos (type 2) within the minimum and maximum seconds, which default to 3 and 10 when
     * blank. It asks the loader for editor support when the editor mode is 1 or 2.
     */
    void loadVideoMedia() {
        boolean needEditor = videoEditorAction == 1 || videoEditorAction == 2;

        MediaLoader.loadMedia(2, StringUtil.isEmpty(videoMinTime) ? 3 :
                        Long.parseLong(videoMinTime), StringUtil.isEmpty(videoMaxTime) ? 10 : Long.parseLong(videoMaxTime),
                needEditor, this, new MediaLoader.LoadMediaCallback() {
            @Override
            public void onLoadFinished(ArrayList<LocalMediaFolder> localMediaFolders, ArrayList<LocalMedia> localMedias) {
                // Video folders are merged into the image folders already present. When loading
                // videos only, mediaFolders is still empty, so each source folder after the first
                // is added as it is.
                videosLoaded = true;
                // 所有视频
                allMedia.addAll(localMedias);
                // 视频文件夹并入已有文件夹
                mergeFolders(localMediaFolders, mediaFolders);
                addAllMediaFolder();
            }
        });
    }

    // 在首位插入包含全部媒体的文件夹，并展示其内容
    private void addAllMediaFolder() {
        // Nothing is added when no media was found. The grid then keeps its initial empty list and
        // the title popup opens with no entries.
        if (!allMedia.isEmpty()) {
            LocalMediaFolder allFolder = new LocalMediaFolder();
            // The first item of the combined list, which is the first image when images were
            // loaded, becomes the folder cover.
            allFolder.setFirstImagePath(allMedia.get(0).getPath());
            String folderName = getString(R.string.uni_album_title);
            allFolder.setImageNum(allMedia.size());
            allFolder.setName(folderName);
            allFolder.setImages(allMedia);
            mediaFolders.add(0, allFolder);
            // Shows the combined folder by default. The selection listener is attached only now,
            // so selection callbacks start once data is loaded.
            showMedia = mediaFolders.get(0).getImages();
            if (mediaAdapter != null) {
                mediaAdapter.setData(showMedia, selectedMedia);
                mediaAdapter.setOnSelectedChangeListener(this);
            }
        }
    }

    // 从第二项起，将同名文件夹的媒体合并到目标列表，无同名文件夹时直接添加
    private static void mergeFolders(ArrayList<LocalMediaFolder> sourceFolders, ArrayList<LocalMediaFolder> targetFolders) {
        // Starts at index 1, so the first source folder is never merged. Folders are matched by
        // exact name, for example a video folder named the same as an image folder is appended to
        // it and its count is recomputed.
        for (int i = 1; i < sourceFolders.size(); i++) {
            LocalMediaFolder folder = sourceFolders.get(i);
            boolean merged = false;
            for (int k = 0; k < targetFolders.size(); k++) {
                LocalMediaFolder targetFolder = targetFolders.get(k);
                if (folder.getName().equals(targetFolder.getName())) {
                    targetFolder.getImages().addAll(folder.getImages());
                    targetFolder.setImageNum(targetFolder.getImages().size());
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                targetFolders.add(folder);
            }
        }
    }

    /**
     * Used for videos captured in multi-select mode. The new item is prepended to both the grid
     * and the selection, so it shows first and is already ticked.
     */
    private void addCapturedMedia(String capturePath) {
        String pictureType = MediaTypeUtil.getPictureType(capturePath);
        long duration = MediaDurationUtil.getDuration(capturePath);
        LocalMedia capturedMedia = new LocalMedia(capturePath, duration, true, pictureType);
        showMedia.add(0, capturedMedia);
        selectedMedia.add(0, capturedMedia);
        mediaAdapter.setData(showMedia, selectedMedia);
        updateConfirmButton(selectedMedia);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the result check, so a cancelled preview or recorder also unblocks item
        // taps.
        isItemClickBusy = false;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Result of the preview opened by an item tap. The selection comes back in the intent,
            // and the grid is rebuilt from the holder list that was set before launch.
            case 1002:
                if (data != null) {
                    selectedMedia = data.getParcelableArrayListExtra("selcteMedias");
                    ArrayList<LocalMedia> editedMedias = data
                            .getParcelableArrayListExtra("editVideos");
                    showMedia = SelectedMediaHolder.getInstance().getMedias();
                    if (editedMedias != null && editedMedias.size() > 0) {
                        // Each edited video is inserted at index 0 in turn, so edits A then B end
                        // up ordered B, A at the top of the grid.
                        for (int i = 0; i < editedMedias.size(); i++) {
                            if (showMedia == null) {
                                showMedia = new ArrayList<>();
                            }
                            showMedia.add(0, editedMedias.get(i));
                        }
                    }
                    // When the preview asks to finish, the returned selection goes straight back
                    // to the caller without refreshing the grid.
                    if (data.getBooleanExtra("back_finish", false)) {
                        finishWithResult();
                    } else {
                        mediaAdapter.setData(showMedia, selectedMedia);
                        updateConfirmButton(selectedMedia);
                    }
                }
                break;
            // Result of the preview opened by the preview button. The grid list is kept as it is,
            // with edited pictures prepended first and edited videos prepended after them, so
            // videos end up on top.
            case 1003:
                if (data != null) {
                    selectedMedia = data.getParcelableArrayListExtra("selcteMedias");
                    ArrayList<LocalMedia> editedPics = data.getParcelableArrayListExtra("editPics");
                    if (editedPics != null && editedPics.size() > 0) {
                        for (int i = 0; i < editedPics.size(); i++) {
                            if (showMedia == null) {
                                showMedia = new ArrayList<>();
                            }
                            showMedia.add(0, editedPics.get(i));
                        }
                    }
                    ArrayList<LocalMedia> editedVideos = data.getParcelableArrayListExtra("editVideos");
                    if (editedVideos != null && editedVideos.size() > 0) {
                        for (int i = 0; i < editedVideos.size(); i++) {
                            if (showMedia == null) {
                                showMedia = new ArrayList<>();
                            }
                            showMedia.add(0, editedVideos.get(i));
                        }
                    }
                    if (data.getBooleanExtra("back_finish", false)) {
                        finishWithResult();
                    } else {
                        mediaAdapter.setData(showMedia, selectedMedia);
                        updateConfirmButton(selectedMedia);
                    }
                }
                break;
            case 1001:
                if (data == null) {
                    return;
                }

                // In single-select mode the capture replaces the whole selection and the picker
                // finishes at once. Return state 100 reads a video path and 101 reads a photo
                // path.
                if (canSelectMediaCount == 1) {
                    int returnState = data.getIntExtra("videoRecordReturnState", 0);
                    ArrayList<LocalMedia> selected;
                    if (canSelectMediaCount == 1) {
                        selected = this.selectedMedia;
                        if (selected != null) {
                            selected.clear();
                            String path = "";
                            if (returnState == 100) {
                                path = data.getStringExtra("videoPath");
                            } else if (returnState == 101) {
                                path = data.getStringExtra("photoPath");
                            }

                            selected.add(new LocalMedia(path, false));
                            finishWithResult();
                        }
                    }

                    return;
                }


                // In multi-select mode the capture joins the selection. A missing path or a file
                // that does not exist on disk is ignored.
                int returnState = data.getIntExtra("videoRecordReturnState", 0);
                if (returnState == 100) {
                    String capturePath = data.getStringExtra("videoPath");
                    if (StringUtil.isEmpty(capturePath)) {
                        return;
                    }

                    if (!new File(capturePath).exists()) {
                        return;
                    }
                    // The kind of the first selected item decides the case. If it is not a video,
                    // the new video is added next to it. If it is a video, it is replaced either
                    // after the user confirms the dialog or at once when direct replace is on.
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        if (!MediaTypeUtil.isVideo(selectedMedia.get(0).getPictureType())) {
                            addCapturedMedia(capturePath);
                            return;
                        } else {
                            if (!MediaLimitChecker.isDirectReplace()) {
                                //当前已选中视频，提示是否替换
                                DialogHelper.getInstance().showDialog(this,
                                        getString(R.string.uni_album_replace_video_prompt_toast),
                                        new DialogHelper.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(View view) {
                                        selectedMedia.remove(0);
                                        addCapturedMedia(capturePath);
                                    }
                                });
                                return;
                            } else {
                                selectedMedia.remove(0);
                                addCapturedMedia(capturePath);
                                return;
                            }
                        }
                    }

                    addCapturedMedia(capturePath);
                } else if (returnState == 101) {
                    String capturePath = data.getStringExtra("photoPath");
                    if (StringUtil.isEmpty(capturePath) || !new File(capturePath).exists()) {
                        return;
                    }

                    // A captured photo is refused once the selection already holds exactly
                    // canSelectMediaCount items, for example a 9th item is accepted and a 10th is
                    // refused with a toast.
                    if (selectedMedia != null && selectedMedia.size() == canSelectMediaCount) {
                        ToastUtils.longToast(this, getString(R.string.uni_album_select_max_toast,
                                canSelectMediaCount));
                        return;
                    }
                    // Unlike addCapturedMedia, the photo is prepended to the grid but appended to
                    // the end of the selection.
                    LocalMedia capturedMedia = new LocalMedia(capturePath, true);
                    showMedia.add(0, capturedMedia);
                    if (selectedMedia == null) {
                        selectedMedia = new ArrayList<>();
                    }
                    selectedMedia.add(capturedMedia);
                    mediaAdapter.setData(showMedia, selectedMedia);
                    updateConfirmButton(selectedMedia);
                }
                break;
            // Result from the crop screen. The cropped file path is added to the selection and
            // returned only when the crop screen asks to finish.
            case 1006:
                if (data.getBooleanExtra("back_finish", false)) {
                    String cutPicPath = data.getStringExtra("cutPicPath");
                    LocalMedia localMedia = new LocalMedia(cutPicPath, true);
                    selectedMedia.add(localMedia);
                    finishWithResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single exit that delivers a result. It always sets back_finish so a calling screen of the
     * same kind can finish in turn, and it clears the shared holder before leaving.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selcteMedias", selectedMedia);
        SelectedMediaHolder.getInstance().clear();
        data.putExtra("back_finish", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close button. It clears the shared holder and finishes without setting a result, so the
        // caller gets a cancel.
        if (viewId == R.id.lib_ec_photo_album_left) {
            if (TextUtils.equals(sourceTag, "fromEvaluate"))
                AlbumTracker.sendClickEvent(PhotoAlbumActivity.this, "photo_album_cancel", "from_evaluate");
            SelectedMediaHolder.getInstance().clear();
            finish();
            return;
        } else if (viewId == R.id.lib_ec_photo_album_title) {
            if (mediaFolders != null && mediaFolders.size() != 0) {
                if (folderPopup != null) {
                    if (folderPopup.isShowing()) {
                        folderPopup.dismiss();
                        leftButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    //自定义一个向上箭头
                    Drawable upArrow = ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.lib_uni_album_photo_album_up_arrow);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
                    folderPopup.showAsDropDown(titleBar);
                    leftButton.setVisibility(View.GONE);
                }
            }
            return;
        } else if (viewId == R.id.lib_ec_album_preview) {
            // 预览
            if (!MediaLimitChecker.isClickLimited()) {
                Intent previewIntent = new Intent(this, PicturePreviewActivity.class);
                SelectedMediaHolder.getInstance().setMedias(selectedMedia);
                previewIntent.putExtra("source", sourceTag);
                previewIntent.putParcelableArrayListExtra("selcteMedias", selectedMedia);
                previewIntent.putExtra("position", 0);

                if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
                    previewIntent.putExtra("loadVideo", true);
                    previewIntent.putExtra("videoMinDuration", videoMinTime);
                    previewIntent.putExtra("videoMaxDuration", videoMaxTime);
                    previewIntent.putExtra("videoEditoAction", videoEditorAction);
                }

                previewIntent.putExtra("needEditorPic", needEditorPic);
                previewIntent.putExtra("picBeautifyAnimateSwitch", showAnimatePic);
                previewIntent.putExtra("canSelectedMediaCount", canSelectMediaCount);
                startActivityForResult(previewIntent, 1003);
            }

        } else if (viewId == R.id.lib_ec_photo_album_confirm) {
            // Confirm returns the current selection. The button is disabled by updateConfirmButton
            // while the selection is empty.
            if (TextUtils.equals(sourceTag, "fromEvaluate"))
                AlbumTracker.sendClickEvent(PhotoAlbumActivity.this, "photo_album_confirm", "from_evaluate");
            finishWithResult();

        }
    }

    @Override
    public final void onFolderPopupDismiss() {
        Drawable downArrow = ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.lib_uni_album_photo_album_down_arrow);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);
        leftButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open popup is dismissed on teardown, and the theme listener is removed to balance its
        // registration in onCreate.
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        DeepDarkChangeManager.getInstance().removeDeepDarkChangeListener(uiModeListener);
    }

    @Override
    public final void onFolderSelected(String title, ArrayList<LocalMedia> medias) {
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }

        showMedia = medias;
        titleView.setText(title);
        mediaAdapter.setData(showMedia, selectedMedia);
    }

    @Override
    public final void onSelectedMediaChanged(ArrayList<LocalMedia> selectedMedia) {
        // The adapter hands over its current selection list, and this reference is what later
        // previews and results use.
        this.selectedMedia = selectedMedia;
        updateConfirmButton(selectedMedia);
    }

    /**
     * A null list is ignored. An empty list disables both controls and shows the plain label,
     * while otherwise the label adds the count and limit, for example 2 of 9 joined by the slash
     * string.
     */
    private void updateConfirmButton(ArrayList<LocalMedia> mediaList) {
        if (mediaList == null) {
            return;
        }

        String confirmText;
        if (mediaList.size() == 0) {
            previewView.setEnabled(false);
            confirmButton.setEnabled(false);
            confirmText = getString(R.string.uni_album_complete);
        } else {
            previewView.setEnabled(true);
            confirmButton.setEnabled(true);
            confirmText = getString(R.string.uni_album_complete) + mediaList.size() + getString(R.string.uni_album_slash)
                    + canSelectMediaCount;
        }

        // The width is the text width plus 10dp of padding, but never less than 80dp. At a density
        // of 1, text 95px wide gives a 105px button, and text 60px wide keeps the 80px minimum.
        int padding = DPIUtil.dip2px(10);
        float fontSize = DPIUtil.sp2px(this, 14);
        float textWidth = measureTextWidth(confirmText, fontSize);

        int realTextWidth = (int) textWidth;
        if (realTextWidth > confirmMinWidth - padding) {
            confirmLayoutParams.width = padding + realTextWidth;
        } else {
            confirmLayoutParams.width = confirmMinWidth;
        }
        confirmButton.setLayoutParams(confirmLayoutParams);

        confirmButton.setText(confirmText);
    }

    /**
     * Sets the button's own paint to 14sp before measuring, so the width matches the size used to
     * draw the label.
     */
    private float measureTextWidth(String text, float fontSize) {
        if (confirmButton == null || TextUtils.isEmpty(text)) {
            return 0;
        }

        TextPaint paint = confirmButton.getPaint();
        paint.setTextSize(fontSize);

        return paint.measureText(text);
    }

    @Override
    public final void onTakePhotoClick() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean hasPermission = PermissionHelper.hasGrantedPermissions(PhotoAlbumActivity.this,
                PermissionHelper.generateBundle("unification", PhotoAlbumActivity.class.getSimpleName(), "checkPermission"),
                permissions, true,
                new PermissionHelper.PermissionResultCallBack() {
                    @Override
                    public void onGranted() {
                        startVideoRecorder("0");
                    }
                });

        if (hasPermission) {
            startVideoRecorder("0");
        }
    }

    @Override
    public final void onRecordVideoClick() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean hasPermission = PermissionHelper.hasGrantedPermissions(PhotoAlbumActivity.this,
                PermissionHelper.generateBundle("unification", PhotoAlbumActivity.class.getSimpleName(), "checkPermission"),
                permissions, true,
                new PermissionHelper.PermissionResultCallBack() {
                    @Override
                    public void onGranted() {
                        startVideoRecorder("1");
                    }
                });

        if (hasPermission) {
            startVideoRecorder("1");
        }
    }

    /**
     * Builds the recorder parameters from this screen's settings and starts it under request 1001,
     * whose result is handled in onActivityResult.
     */
    private void startVideoRecorder(String status) {
        Intent recorderIntent = new Intent(PhotoAlbumActivity.this, VideoRecorderActivity.class);
        // 视频拍摄的参数配置
        VideoParam videoParam = new VideoParam();
        // Only actions 1 and 3 set up video recording. Record limits stay in seconds, while cut
        // limits are converted to milliseconds, so a maximum of "10" gives a cutMaxTime of 10000.
        if (cameraOrVideoAction == 1 || cameraOrVideoAction == 3) {
            videoParam.recordMaxTime = Integer.parseInt(videoMaxTime);
            videoParam.recordMinTime = Integer.parseInt(videoMinTime);
            if (cameraOrVideoAction == 1) {
                videoParam.recordFunctionControl = 0;
            } else {
                videoParam.recordFunctionControl = 1;
            }

            List<FilterTools.FilterType> temp = new ArrayList<FilterTools.FilterType>();
            temp.add(FilterTools.FilterType.ONE_KEY_BEAUTY);
            temp.add(FilterTools.FilterType.COLORFUL);
            temp.add(FilterTools.FilterType.COLD);
            temp.add(FilterTools.FilterType.WARM);
            temp.add(FilterTools.FilterType.CARTRIDGE);
            temp.add(FilterTools.FilterType.BEAUTY_WHITEN);
            videoParam.filterTypes = temp;
            // An editor action of 0 turns the editor off. Actions 1 and 2 become editor modes 0
            // and 1.
            if (videoEditorAction != 0) {
                videoParam.editorFunctionControl = videoEditorAction - 1;
                videoParam.needEditor = true;
                videoParam.cutMaxTime = Long.parseLong(videoMaxTime) * 1000;
                videoParam.cutMinTime = Long.parseLong(videoMinTime) * 1000;
            } else {
                videoParam.needEditor = false;
            }
        } else {
            videoParam.recordFunctionControl = 2;
        }

        // Picture editing gets the same six filters as video, and only when AlbumParam asks for
        // it.
        if (needEditorPic) {
            List<FilterTools.FilterType> temp = new ArrayList<FilterTools.FilterType>();
            temp.add(FilterTools.FilterType.ONE_KEY_BEAUTY);
            temp.add(FilterTools.FilterType.COLORFUL);
            temp.add(FilterTools.FilterType.COLD);
            temp.add(FilterTools.FilterType.WARM);
            temp.add(FilterTools.FilterType.CARTRIDGE);
            temp.add(FilterTools.FilterType.BEAUTY_WHITEN);
            videoParam.picFilterTypes = temp;
            videoParam.needEditorPic = true;
        }

        // Any status other than "0" or "1" leaves recordCurrentState at the VideoParam default.
        if (status.equals("1")) {
            videoParam.recordCurrentState = 1;
        } else if (status.equals("0")) {
            videoParam.recordCurrentState = 0;
        }
        // Guide, extra JSON and source are passed on only when an AlbumParam was supplied.
        if (albumParam != null) {
            recorderIntent.putExtra("needPicGuide", albumParam.needPicGuide);
            recorderIntent.putExtra("extraJson", albumParam.extra);
            recorderIntent.putExtra("source", albumParam.source);
        }
        recorderIntent.putExtra("videoParam", videoParam);
        startActivityForResult(recorderIntent, 1001);
    }

    @Override
    public final void onMediaItemClick(ArrayList<LocalMedia> allMedia, ArrayList<LocalMedia> selectedMedia,
                                       int position, View anchorView) {
        if(isItemClickBusy){
            return;
        }
        if (MediaLimitChecker.isClickLimited()) {
            return;
        }
        // Tapping an image in single-select mode skips the preview. It opens the crop screen under
        // 1006, or replaces the selection with that image and finishes at once.
        if (canSelectMediaCount == 1 && !MediaTypeUtil.isVideo(allMedia.get(position)
                .getPictureType())) {
            //单选图片：裁剪或直接返回
            if (needCutPic) {
                Intent cutPicIntent = new Intent(PhotoAlbumActivity.this, ImageCropActivity.class);
                cutPicIntent.putExtra("cutPicPath", allMedia.get(position).getPath());
                cutPicIntent.putExtra("cut_shape", cutShape);
                startActivityForResult(cutPicIntent, 1006);
            } else {
                this.selectedMedia.clear();
                this.selectedMedia.add(allMedia.get(position));
                finishWithResult();
            }
            return;
        }
        // The busy flag is set before the duration checks, and each rejecting branch clears it
        // again so later taps still work.
        isItemClickBusy = true;
        LocalMedia currentMedia = allMedia.get(position);
        boolean isVideo = MediaTypeUtil.isVideo(currentMedia.getPictureType());
        //判断是否大于10分钟
        long duration = currentMedia.getDuration();
        // Videos longer than 600000 ms, ten minutes, are rejected. Those shorter than the minimum
        // seconds times 1000 are also rejected, for example under 3000 ms when the minimum is "3".
        if (isVideo && duration > 600000L) {
            isItemClickBusy = false;
            ToastUtils.shortToast(getString(R.string.uni_album_over_ten_minutes_toast));
            return;
        }
        //判断是否小于最短时长
        if (isVideo && duration < Long.parseLong(videoMinTime) * 1000) {
            isItemClickBusy = false;
            ToastUtils.shortToast(getString(R.string.uni_album_less_three_seconds_toast, videoMinTime));
            return;
        }

        // Takes the adapter's selection as the one this screen holds, so the preview result and
        // finishWithResult see the same list.
        this.selectedMedia = selectedMedia;

        Intent previewIntent = new Intent(this, PicturePreviewActivity.class);

        // The holder carries the whole shown list to the preview, and it is read back when request
        // 1002 returns.
        SelectedMediaHolder.getInstance().setMedias(allMedia);
        previewIntent.putExtra("source", sourceTag);
        previewIntent.putParcelableArrayListExtra("selcteMedias", this.selectedMedia);
        previewIntent.putExtra("position", position);

        if (loadCameraOrVideo == 0 || loadCameraOrVideo == 2) {
            previewIntent.putExtra("loadVideo", true);
            previewIntent.putExtra("videoMinDuration", videoMinTime);
            previewIntent.putExtra("videoMaxDuration", videoMaxTime);
            previewIntent.putExtra("videoEditoAction", videoEditorAction);
        }

        previewIntent.putExtra("needEditorPic", needEditorPic);
        previewIntent.putExtra("picBeautifyAnimateSwitch", showAnimatePic);
        previewIntent.putExtra("canSelectedMediaCount", canSelectMediaCount);


        // The preview is launched only when an anchor view is given, since its position feeds the
        // view info used for the transition. The default activity animation is turned off so that
        // transition is used instead.
        if (null != anchorView) {
            previewIntent.putExtra("EXTRA_VIEW_INFO", DropDownViewPager.createViewInfo(anchorView));

            // 设置定义一次有效
            previewIntent.putExtra("disposableUdnableAnim", true);
            startActivityForResult(previewIntent, 1002);
            overridePendingTransition(0, 0);
        }
    }
}
