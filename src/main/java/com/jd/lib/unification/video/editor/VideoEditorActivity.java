/*
 * Loads a video path and edit options from the launching intent, checks the file, and plays it in
 * a surface view scaled to fit the screen, under a trimming panel, a filter panel, or both. The
 * editorFunctionControl value picks the panels and the work done on finish: trim and filter (0),
 * trim only (1), filter only (2). Finish pauses playback, slides the controls away, shows a
 * progress layout driven by a runnable posted to a handler, and starts clipping or filtering with
 * listener objects. The finishing, continueFlag and giveUpFlag fields are shared state; static
 * helpers at the end take the activity as a parameter so they can set these flags, deliver a clip
 * result or show the continue dialog. The output goes to a registered finish listener or back to
 * the caller through setResult.
 */
package com.jd.lib.unification.video.editor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.lib.unification.R;
import com.jd.lib.unification.video.TipUtil;
import com.jd.lib.unification.video.TrackUtil;
import com.jingdong.common.BaseActivity;
import com.jingdong.common.ui.JDDialog;
import com.jingdong.common.ui.JDDialogFactory;
import com.jingdong.common.unification.filter.FilterTools;
import com.jingdong.common.unification.filter.FilterView;
import com.jingdong.common.unification.filter.filter.CommonFilter;
import com.jingdong.common.unification.filter.video.VideoSurfaceView;
import com.jingdong.common.unification.video.VideoEditorFinishUtil;
import com.jingdong.common.unification.video.VideoInfoUtil;
import com.jingdong.common.unification.video.VideoParam;
import com.jingdong.common.unification.video.VideoUtil;
import com.jingdong.corelib.utils.Log;
import com.jingdong.jdsdk.mta.JDMtaUtils;
import com.jingdong.sdk.utils.DPIUtil;

import java.io.File;
import java.util.List;

public class VideoEditorActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "VideoEditorActivity";

    /**
     * Source video path taken from VideoParam.editorVideoPath; it is also handed to the cut view
     * and to every filter call.
     */
    String videoPath;

    private VideoInfoUtil videoInfoUtil;
    /**
     * Stays null when the intent has no VideoParam extra, in which case onCreate returns before
     * any view is wired.
     */
    private VideoParam videoParam;
    /**
     * video size
     */
    private int videoWidth, videoHeight, videoDegree;

    /**
     * editor params
     */
    private long maxCutTime = 10000;
    /**
     * Both limits are in milliseconds and are only defaults: once the video loads they are
     * replaced by videoParam.cutMaxTime and cutMinTime.
     */
    private long minCutTime = 3000;//millisecond

    /**
     * function
     * 0 cut filter
     * 1 cut
     * 2 filter
     */
    int editorFunctionControl;

    /**
     * Filter choices passed unchanged to filterView.initData; only read in modes 0 and 2.
     */
    private List<FilterTools.FilterType> filterTypes;
    /**
     * Duration parsed from the string returned by VideoInfoUtil and compared with the millisecond
     * cut limits, e.g. against maxCutTime + 1000 to choose the first tab.
     */
    private long videoLength;

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private LinearLayout bottomLayout;
    private TextView finishTv, cancelTv;

    private LinearLayout filterBtLayout;
    private TextView filterTv;
    private LinearLayout cutBtLayout;
    private TextView cutTv;

    /**
     * 0 cut
     * 1 filter
     */
    private int currentMode;

    /**
     * Found in every mode but only set up by initCutView in modes 0 and 1, so mode 2 skips its
     * progress animation, pause and release.
     */
    VideoCutView cutView;
    private FilterView filterView;
    /**
     * play
     */
    private RelativeLayout videoViewContainer;
    VideoSurfaceView videoSurfaceView = null;
    MediaPlayer mediaPlayer = null;
    /**
     * now filter,default is no filter
     */
    FilterTools.FilterType filterType = FilterTools.FilterType.NO_FILTER;
    CommonFilter commonFilter;

    /**
     * Toggled by taps on the root layout; true means the title, bottom bar and current panel are
     * hidden.
     */
    private boolean controlsHidden = false;
    /**
     * Set when finish starts; while true, root taps do nothing and exitEditor leaves without the
     * confirm dialog. clearFinishing sets it back to false.
     */
    boolean finishing = false;

    /**
     * progress layout
     */
    private LinearLayout progressLayout;
    ProgressBar progressBar;
    /**
     * Progress counter kept beside the bar; resetUi sets both back to 0 so a retried finish starts
     * from zero.
     */
    int progressValue;

    /**
     * output path
     */
    String outputPath;

    /**
     * Both flags are cleared each time finish starts and set only by markContinue and markGiveUp.
     */
    boolean continueFlag = false;
    boolean giveUpFlag = false;

    /**
     * Singleton whose listener, if one is set, receives the output path instead of this activity
     * returning it; the listener is cleared in onDestroy.
     */
    VideoEditorFinishUtil editorFinishUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUseBasePV(false);
        JDMtaUtils.sendPagePv(this, this, "", "Evaluate_CommentFilterCut", "");

        statusBarTintEnable = false;

        setContentView(R.layout.lib_uni_video_editor_activity);

        // The instanceof test also covers a missing extra; returning here leaves the bare layout
        // with no listeners and no player.
        if (getIntent().getSerializableExtra("videoParam") instanceof VideoParam) {

            videoParam = (VideoParam) getIntent().getSerializableExtra("videoParam");
            if (videoParam != null) {
                videoPath = videoParam.editorVideoPath;
                editorFunctionControl = videoParam.editorFunctionControl;
                filterTypes = videoParam.filterTypes;
            }
        } else {
            return;
        }

        if (Log.D) {
            Log.d(TAG, "videoPath:" + videoPath);
        }

        boolean isVideoInfoSuccess = false;
        if (!TextUtils.isEmpty(videoPath)) {
            // The file must exist and be non-empty; either failure gives the same "no exists"
            // dialog as an empty path.
            if (new File(videoPath).exists() && new File(videoPath).length() != 0) {
                // Rejection goes only by the lowercase ".avi" suffix of the path.
                if (videoPath.endsWith(".avi")) {
                    showMessageDialog(getString(R.string.uni_video_no_support));
                } else {

                    // Only filter-only mode is refused when filters are unsupported; mode 0 is
                    // downgraded to cut-only further down instead.
                    if (editorFunctionControl == 2 && !VideoUtil.isSupportFilter()) {
                        showMessageDialog(getString(R.string.uni_video_filter_no_support));
                    } else {
                        videoInfoUtil = new VideoInfoUtil(videoPath);
                        if (!videoInfoUtil.isSetDataSourceSuccess()) {
                            showMessageDialog(getString(R.string.uni_video_play_error));
                        } else {

                            videoWidth = videoInfoUtil.getVideoWidth();
                            videoHeight = videoInfoUtil.getVideoHeight();
                            videoDegree = videoInfoUtil.getVideoDegree();
                            if (Log.D) {
                                Log.d(TAG, "videoWidth:" + videoWidth + ",videoHeight:" + videoHeight + ",videoOrientation" + videoDegree);
                            }
                            // MediaPlayer.create returns null when the source cannot be prepared;
                            // isVideoInfoSuccess then stays false and the play error dialog is
                            // shown.
                            mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
                            if (mediaPlayer != null) {
                                mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                                mediaPlayer.setOnCompletionListener(new CompletionListener(this));

                                videoSurfaceView = new VideoSurfaceView(this, mediaPlayer, videoDegree);
                                videoSurfaceView.setSourceSize(videoWidth, videoHeight);
                                RelativeLayout.LayoutParams layoutParams;

                                // With a 90 or 270 degree rotation the displayed frame is the
                                // source turned sideways, so height is matched against screen
                                // width and width against screen height.
                                if (videoDegree == 90 || videoDegree == 270) {
                                    //adapter rotation
                                    float widthScale = DPIUtil.getAppWidth(this) / (float) videoHeight;
                                    float heightScale = DPIUtil.getAppHeight(this) / (float) videoWidth;
                                    // Taking the smaller scale keeps the whole frame visible: a
                                    // 1280x720 unrotated video on a 1080x2000 screen gives scales
                                    // 0.84375 and 2.78, so the view is 1080x607.
                                    float scale = Math.min(widthScale, heightScale);
                                    layoutParams = new RelativeLayout.LayoutParams((int) (videoHeight * scale), (int) (videoWidth * scale));
                                } else {
                                    float widthScale = DPIUtil.getAppWidth(this) / (float) videoWidth;
                                    float heightScale = DPIUtil.getAppHeight(this) / (float) videoHeight;
                                    float scale = Math.min(widthScale, heightScale);
                                    layoutParams = new RelativeLayout.LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale));
                                }
                                // Centering places any spare width or height evenly on both sides
                                // of the video.
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                                videoViewContainer = findViewById(R.id.videoViewContainer);
                                videoViewContainer.addView(videoSurfaceView, layoutParams);

                                isVideoInfoSuccess = true;
                            }

                            if (!isVideoInfoSuccess) {
                                showMessageDialog(getString(R.string.uni_video_play_error));
                            }
                        }
                    }

                }
            } else {
                showMessageDialog(getString(R.string.uni_video_no_exists));
            }
        } else {
            showMessageDialog(getString(R.string.uni_video_no_exists));
        }

        // Setup below runs only when the player and surface view exist; on any failure above, an
        // error dialog is the only interactive element.
        if (isVideoInfoSuccess) {

            if (editorFunctionControl == 0 && !VideoUtil.isSupportFilter()) {
                // After this, mode 0 always has filter support, so the filter panel it builds can
                // be used.
                editorFunctionControl = 1;//filters unsupported: fall back to cut only
            }

            if (videoParam != null) {
                maxCutTime = videoParam.cutMaxTime;
                minCutTime = videoParam.cutMinTime;
            }

            editorFinishUtil = VideoEditorFinishUtil.getInstance();


            videoLength = Long.parseLong(videoInfoUtil.getVideoLength());

            rootLayout = findViewById(R.id.rootLayout);
            rootLayout.setOnClickListener(this);

            titleLayout = findViewById(R.id.titleLayout);
            bottomLayout = findViewById(R.id.bottomLayout);

            finishTv = findViewById(R.id.finishTv);
            cancelTv = findViewById(R.id.cancelTv);

            finishTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);

            filterBtLayout = findViewById(R.id.filterBtLayout);
            filterTv = findViewById(R.id.filterTv);
            filterTv.setOnClickListener(this);

            cutBtLayout = findViewById(R.id.cutBtLayout);
            cutTv = findViewById(R.id.cutTv);
            cutTv.setOnClickListener(this);

            progressLayout = findViewById(R.id.progresslayout);
            progressLayout.setOnClickListener(this);
            progressBar = findViewById(R.id.progressBar);

            /**cut*/
            cutView = findViewById(R.id.cutView);
            /**filter*/
            filterView = findViewById(R.id.filterView);

            /**
             * control
             */
            switch (editorFunctionControl) {
                // Mode 0 opens on the cut tab only when the video is at least one second longer
                // than the limit: with a 10000 ms limit, 11000 ms opens cut and 10999 ms opens
                // filter.
                case 0:
                    initCutView();
                    initFilterView();
                    if (videoLength >= maxCutTime + 1000) {
                        cutView.setVisibility(View.VISIBLE);
                        filterView.setVisibility(View.GONE);

                        // Integer division drops the fraction, so a 15500 ms limit shows "15" in
                        // the tip.
                        String cutStr = "" + maxCutTime / 1000;
                        TipUtil.show(this, getResources().getString(R.string.uni_video_editor_need_cut, cutStr), DPIUtil.dip2px(140));
                        cutTv.setSelected(true);
                        filterTv.setSelected(false);
                        //cut
                        currentMode = 0;
                        TrackUtil.trackTab(this, 2);
                        // Marking the tip as shown stops the general cut tip from appearing again
                        // on a later tab switch.
                        cutTipShown = true;
                    } else {
                        cutView.setVisibility(View.GONE);
                        cutTv.setSelected(false);
                        filterTv.setSelected(true);
                        filterView.setVisibility(View.VISIBLE);//default show filter View
                        //filter
                        currentMode = 1;
                        TrackUtil.trackTab(this, 1);
                    }
                    break;
                // Cut-only mode hides the filter button; the tip says a cut is required when the
                // video exceeds the limit by one second or more, otherwise it is the general cut
                // tip.
                case 1:
                    initCutView();
                    cutView.setVisibility(View.VISIBLE);
                    filterView.setVisibility(View.GONE);
                    filterBtLayout.setVisibility(View.GONE);
                    cutTv.setSelected(true);
                    //cut
                    currentMode = 0;
                    TrackUtil.trackTab(this, 2);
                    if (videoLength >= maxCutTime + 1000) {
                        String cutStr = "" + maxCutTime / 1000;
                        TipUtil.show(this, getResources().getString(R.string.uni_video_editor_need_cut, cutStr), DPIUtil.dip2px(140));
                    } else {
                        TipUtil.show(this, getResources().getString(R.string.uni_video_editor_cut), DPIUtil.dip2px(140));
                    }
                    cutTipShown = true;
                    break;
                // Filter-only mode hides the cut button and never calls initCutView.
                case 2:
                    initFilterView();
                    cutView.setVisibility(View.GONE);
                    cutBtLayout.setVisibility(View.GONE);
                    filterTv.setSelected(true);
                    filterView.setVisibility(View.VISIBLE);
                    //filter
                    currentMode = 1;
                    TrackUtil.trackTab(this, 1);
                    break;
                default:
                    break;
            }

            // mediaPlayer is non-null here because isVideoInfoSuccess is only set after it was
            // created.
            startPlayback();
        }
    }

    /**
     * Passes the shared player and info helper, so the cut view works with the same playback that
     * the surface view shows.
     */
    private void initCutView() {
        cutView.setMinDuration(minCutTime);
        cutView.setMaxDuration(maxCutTime);
        cutView.setVideo(videoPath, mediaPlayer, videoInfoUtil);
    }

    /**
     * The frame from extractFrame is what the filter panel receives along with the allowed filter
     * types.
     */
    private void initFilterView() {
        filterView.setFilterChangerListener(new FilterChangeListener(this));
        filterView.initData(videoInfoUtil.extractFrame(), filterTypes);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any click dismisses a visible tip before it is handled.
        TipUtil.dismiss();
        if (id == R.id.rootLayout) {
            if (finishing) {
                return;
            }
            // Only the panel for currentMode is toggled; the other panel is already GONE and stays
            // so.
            if (controlsHidden) {

                titleLayout.setVisibility(View.VISIBLE);

                if (currentMode == 0) {
                    cutView.setVisibility(View.VISIBLE);
                } else if (currentMode == 1) {
                    filterView.setVisibility(View.VISIBLE);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                controlsHidden = false;
            } else {
                titleLayout.setVisibility(View.GONE);

                if (currentMode == 0) {
                    cutView.setVisibility(View.GONE);
                } else if (currentMode == 1) {
                    filterView.setVisibility(View.GONE);
                }
                bottomLayout.setVisibility(View.GONE);
                controlsHidden = true;
            }
        } else if (id == R.id.filterTv) {//filter
            // A tap on the tab already shown returns early, so it is neither redrawn nor tracked
            // again.
            if (currentMode == 1) {
                return;
            }
            cutView.setVisibility(View.GONE);
            filterView.setVisibility(View.VISIBLE);
            filterTv.setSelected(true);
            cutTv.setSelected(false);
            currentMode = 1;

            TrackUtil.trackClick(this, 1);
        } else if (id == R.id.cutTv) {//cut
            if (currentMode == 0) {
                return;
            }
            cutView.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.GONE);
            filterTv.setSelected(false);
            cutTv.setSelected(true);
            currentMode = 0;
            if (!cutTipShown) {
                TipUtil.show(this, getResources().getString(R.string.uni_video_editor_cut), DPIUtil.dip2px(140));
                cutTipShown = true;
            }

            TrackUtil.trackClick(this, 2);
        } else if (id == R.id.finishTv) {//finish
            // Finish sequence: pause, hide finish and panels with animations, show the progress
            // layout, then start the edit for the current mode.
            pausePlayback();

            Animation finishTvAnim = VideoUtil.getAlphaAnim(null);
            finishTv.startAnimation(finishTvAnim);
            finishTv.setVisibility(View.GONE);

            Animation toBottomAnim = VideoUtil.getTranslateYAnim(1f, null);
            // The controls slide down over 600 ms; the progress layout starts appearing 300 ms
            // later, so the two overlap.
            toBottomAnim.setDuration(600);
            if (currentMode == 0) {
                cutView.startAnimation(toBottomAnim);
                cutView.setVisibility(View.GONE);
            } else if (currentMode == 1) {
                filterView.startAnimation(toBottomAnim);
                filterView.setVisibility(View.GONE);
            }
            bottomLayout.startAnimation(toBottomAnim);
            bottomLayout.setVisibility(View.GONE);

            Animation appearAnim = VideoUtil.getAppearTranslateYAnim(1f, null);
            appearAnim.setStartOffset(300);
            progressLayout.startAnimation(appearAnim);
            progressLayout.setVisibility(View.VISIBLE);

            // Set before the work starts so a back press during processing skips the leave dialog.
            finishing = true;

            continueFlag = false;
            giveUpFlag = false;

            // The progress runnable runs on the handler; both are created by this activity and
            // hold it.
            handler.post(progressRunnable);

            // Modes 0 and 1 clip first with different listeners; mode 2 filters the source file
            // directly, with isOutput false.
            if (editorFunctionControl == 0) {
                cutView.startClip(new CutAndFilterListener(this));
            } else if (editorFunctionControl == 1) {
                cutView.startClip(new CutOnlyListener(this));
            } else if (editorFunctionControl == 2) {
                applyFilter(videoPath, false);
            }
        } else if (id == R.id.cancelTv) {
            exitEditor();
        } else if (id == R.id.progresslayout) {
            // clicks on the progress layout are consumed without action
        }
    }

    /**
     * Each call makes a new result listener bound to the given path and passes the current
     * filterType and the source width, height and rotation.
     */
    final void applyFilter(String videoPath, boolean isOutput) {
        FilterResultListener filterResultListener = new FilterResultListener(this, videoPath);
        filterView.addFilter(videoPath, videoWidth, videoHeight, videoDegree, filterType, isOutput, filterResultListener);
    }

    /**
     * Caller must ensure mediaPlayer is non-null; the cut progress animation starts only in modes
     * that set up the cut view.
     */
    final void startPlayback() {
        if (Log.D) {
            Log.d(TAG, "videoStart");
        }
        mediaPlayer.start();
        if (editorFunctionControl != 2) {
            cutView.startProgressAnimation();
        }

    }

    /**
     * Pauses only a playing player, so cutView.pause is not called when playback has already
     * stopped.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (editorFunctionControl != 2) {
                    cutView.pause();
                }
            }
        }

        if (Log.D) {
            Log.d(TAG, "videoPause");
        }

    }

    @Override
    public void onBackPressed() {
        exitEditor();
    }

    /**
     * Asks for confirmation only when not finishing and there is an edit to lose, a valid trim
     * range or a chosen filter; otherwise it returns the "not edited" result and closes.
     */
    private void exitEditor() {
        pausePlayback();
        if (!finishing && ((cutView != null && cutView.isRangeValid()) || (filterView != null && filterView.isNeedFilter(filterType)))) {
            JDDialog leaveDialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(this, getString(R.string.uni_video_editor_cancel_tip), getString(R.string.uni_video_cancel), getString(R.string.uni_video_ok));
            leaveDialog.setAutoDarkMode(true);
            leaveDialog.setCancelable(false);
            leaveDialog.setOnLeftButtonClickListener(new LeaveDialogLeftListener(this, leaveDialog));
            leaveDialog.setOnRightButtonClickListener(new LeaveDialogRightListener(this, leaveDialog));
            leaveDialog.show();
        } else {
            returnResult();
            finish();
        }
    }

    /**
     * Reuses the launch intent, so its original extras go back to the caller together with
     * editorReturn set to false.
     */
    final void returnResult() {
        Intent intent = getIntent();
        intent.putExtra("editorReturn", false);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so its single button's listener
     * decides what happens next.
     */
    private void showMessageDialog(String message) {
        JDDialog messageDialog = JDDialogFactory.getInstance().createJdDialogWithStyle1(this, message, getString(R.string.uni_video_ok));
        messageDialog.setCancelable(false);
        messageDialog.setAutoDarkMode(true);
        messageDialog.setOnLeftButtonClickListener(new ErrorDialogListener(this, messageDialog));
        messageDialog.show();
    }

    /**
     * reset ui status
     */
    final void resetUi() {
        // Animations are cleared first so the hide animations started by finish no longer run on
        // views made visible again below.
        finishTv.clearAnimation();
        progressLayout.clearAnimation();
        bottomLayout.clearAnimation();
        cutView.clearAnimation();
        filterView.clearAnimation();

        finishTv.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressValue = 0;

        bottomLayout.setVisibility(View.VISIBLE);
        if (currentMode == 0) {
            cutView.setVisibility(View.VISIBLE);
        } else if (currentMode == 1) {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Processes edit results; built with this activity when the instance is created.
     */
    Handler handler = new EditResultHandler(this);

    Runnable progressRunnable = new ProgressTask(this);

    /**
     * activity life
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Seeking to the left edge of the trim range makes playback resume from the start of
            // the selection.
            mediaPlayer.seekTo((int) cutView.getLeftProgress());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // Player teardown: stop and release run in a try because MediaPlayer throws
        // IllegalStateException when stopped in some states; the field is nulled so later checks
        // see no player.
        super.onDestroy();

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ex) {
                if (Log.E) {
                    Log.e(TAG, ex.toString());
                }
            }
            mediaPlayer = null;
        }
        if (videoInfoUtil != null) {
            videoInfoUtil.release();
        }
        // The cut view is released only in modes that initialized it.
        if (editorFunctionControl != 2 && cutView != null) {
            cutView.release();
        }
        if (filterView != null) {
            filterView.destory();
        }
        TipUtil.dismiss();

        if (editorFinishUtil != null) {
            // Removing the listener from the singleton drops its reference once this activity is
            // destroyed.
            editorFinishUtil.setListener(null);
        }
    }

    /**
     * has cut tip
     */
    private boolean cutTipShown = false;

    /**
     * startActivityForResult
     */
    int requestCode = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // requestCode (20) is the value given to the finish listener; coming back from that
        // request restores the editing controls so the user can edit again.
        if (requestCode == this.requestCode) {
            resetUi();
        }
    }

    /**
     * Records that the user chose to give up; the return value is always true.
     */
    static boolean markGiveUp(VideoEditorActivity activity) {
        activity.giveUpFlag = true;
        return true;
    }

    /**
     * Allows a new finish or confirm flow; the return value is always false.
     */
    static boolean clearFinishing(VideoEditorActivity activity) {
        activity.finishing = false;
        return false;
    }

    /**
     * Records that the user chose to continue; the return value is always true.
     */
    static boolean markContinue(VideoEditorActivity activity) {
        activity.continueFlag = true;
        return true;
    }

    /**
     * the clipped video is ready: hand it to the finish listener or return it as result
     */
    static void onClipSuccess(VideoEditorActivity activity, String path) {
        if (Log.D) {
            Log.d(TAG, "onClipSuccess path:" + path);
        }
        // The output is added to the gallery before either delivery path. With a finish listener
        // the activity stays open and returns here through onActivityResult; otherwise the path
        // and editorReturn true are set on the launch intent and the activity closes.
        VideoUtil.galleryAddPic(activity, new File(path));
        if (activity.editorFinishUtil.getListener() != null) {
            activity.editorFinishUtil.getListener().onFinish(activity, path, activity.requestCode);
            return;
        }
        Intent intent = activity.getIntent();
        intent.putExtra("videoEditorOutPath", path);
        intent.putExtra("editorReturn", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Two-button dialog that cannot be cancelled: left gives up, right continues, each with a
     * listener bound to this activity and dialog.
     */
    static void showContinueDialog(VideoEditorActivity activity, String message) {
        JDDialog continueDialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(activity, message, activity.getString(R.string.uni_video_editor_give_up), activity.getString(R.string.uni_video_editor_continue));
        continueDialog.setAutoDarkMode(true);
        continueDialog.setCancelable(false);
        continueDialog.setOnLeftButtonClickListener(new GiveUpDialogListener(activity, continueDialog));
        continueDialog.setOnRightButtonClickListener(new ContinueDialogListener(activity, continueDialog));
        continueDialog.show();
    }

}
