/*
 * Lets the user pick a time range from a video and produce a clip of that range. setVideo reads
 * the video length, builds a horizontal thumbnail strip that a background ThumbnailTask fills
 * through messageHandler, and overlays a RangeSeekBar whose width sets the pixel-to-millisecond
 * scale. Listener objects built with this view change leftProgress and rightProgress.
 * startProgressAnimation moves positionLine across the selected range at playback speed, and
 * checkPlaybackProgress loops playback inside it. startClip either returns the source path or cuts
 * the range with a hardware or software cutter, and release stops background work and deletes the
 * thumbnail folder.
 */
package com.jd.lib.unification.video.editor;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.un.utils.UnAndroidUtils;
import com.jd.lib.unification.R;
import com.jingdong.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.jingdong.common.unification.video.VideoInfoUtil;
import com.jingdong.common.unification.video.VideoUtil;
import com.jingdong.corelib.utils.Log;
import com.jingdong.sdk.oklog.OKLog;
import com.jingdong.sdk.utils.DPIUtil;

import java.io.File;

/**
 * Many fields are package-private so the static helpers at the end and the listener objects that
 * receive this view can read and update them.
 */
public class VideoCutView extends RelativeLayout {

    // 视频时长
    private long videoDuration;
    // 截取的最大时长
    long maxDuration = 10 * 1000;
    // up最小时长
    long minDuration = 3 * 1000;

    // 平均每像素代表多少毫秒
    float averageMsPerPx;
    RecyclerView recyclerView;
    ThumbnailAdapter thumbnailAdapter;
    /**
     * Receives thumbnails from ThumbnailTask as what == 0 messages and adds them to
     * thumbnailAdapter on this handler's thread.
     */
    private CutViewHandler messageHandler;
    private ThumbnailTask thumbnailTask;
    // 开始播放 滚动的滑动距离
    int scrollX;


    // 上一次检查时的播放位置
    long lastProgress = -1;
    // 左标尺当前时间
    long leftProgress;
    // 右标尺当前时间
    long rightProgress;
    // 每毫秒占多少像素
    private float pxPerMs;

    // 总宽度
    private int viewWidth;
    final String tag = VideoCutView.class.getSimpleName();

    /**
     * Only inflates the layout and binds views. setVideo must run before any method that uses
     * mediaPlayer, rangeSeekBar, progressAnimator or pxPerMs. CutViewHandler is created without a
     * Looper, so it is bound to the constructing thread's looper.
     */
    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        messageHandler = new CutViewHandler();

        LayoutInflater.from(context).inflate(R.layout.lib_uni_video_cut_view, this);
        seekBarLayout = findViewById(R.id.id_seekBarLayout);
        positionLine = findViewById(R.id.positionLine);
        recyclerView = findViewById(R.id.id_rv_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));

        leftHandle = findViewById(R.id.seekBarLeft);
        rightHandle = findViewById(R.id.seekBarRight);
    }

    public VideoCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置VIEW关联的视频
     * @param videoPath
     * @param mediaPlayer
     * @param videoInfo
     */
    public final void setVideo(String videoPath, MediaPlayer mediaPlayer, VideoInfoUtil videoInfo) {
        this.mediaPlayer = mediaPlayer;
        this.videoPath = videoPath;
        this.videoInfo = videoInfo;

        // 视频时长 单位毫秒
        videoDuration = Long.parseLong(this.videoInfo.getVideoLength());
        // View 总宽度
        if (context instanceof Activity) {
            // Removes paddingDp from both sides, 15dp each by default.
            viewWidth = DPIUtil.getAppWidth((Activity) context) - DPIUtil.dip2px(paddingDp * 2);
        } else {
            viewWidth = DPIUtil.getWidth(context) - DPIUtil.dip2px(paddingDp * 2);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 如果视频时长超过最大值的话 取最大值显示 否则显示视频时长
        // 最长截取10s最短时长为3s
        // 设置缩略图个数：缩略图会自动拉伸填满滚动条 所以设置为10 太大了图片会模糊
        thumbnailAdapter = new ThumbnailAdapter(context, viewWidth / 10);
        recyclerView.setAdapter(thumbnailAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        if (Log.D) {
            Log.d(tag, "duration:" + videoDuration);
        }
        // 视频时长超过最大截取时长时，滚动条按最大截取时长显示
        boolean useMinBar = videoDuration > maxDuration;
        // 缩略图个数
        int thumbnailsCount = (int) (videoDuration * 1.0f / (maxDuration * 1.0f) * 10);
        // 滚动条控件宽度
        int rangeWidth = viewWidth / 10 * thumbnailsCount;
        // 添加左右item的padding
        recyclerView.addItemDecoration(new ItemSpaceDecoration(DPIUtil.dip2px(paddingDp), thumbnailsCount));

        // The bar covers at most maxDuration; shorter videos get a bar spanning their full length.
        if (useMinBar) {
            rangeSeekBar = new RangeSeekBar(context, maxDuration);
            rangeSeekBar.resetSelection();
            rangeSeekBar.setSelectedMaxValue(maxDuration);
        } else {
            rangeSeekBar = new RangeSeekBar(context, videoDuration);
            rangeSeekBar.resetSelection();
            rangeSeekBar.setSelectedMaxValue(videoDuration);
        }
        rangeSeekBar.setMinCutTime(minDuration);
        rangeSeekBar.enableNotifyWhileDragging();
        rangeSeekBar.setOnRangeChangeListener(seekBarListener);
        // The bar is never wider than the screen strip. A 4-thumbnail video on a 1000 px view gets
        // a 400 px bar.
        int layoutWidth = Math.min(viewWidth, rangeWidth);
        seekBarLayout.addView(rangeSeekBar, new LinearLayout.LayoutParams(layoutWidth, LayoutParams.MATCH_PARENT));
        if (Log.D) {
            Log.d(tag, "thumbnailsCount：" + thumbnailsCount);
        }
        // 每像素代表多少毫秒
        averageMsPerPx = videoDuration * 1f / rangeWidth * 1f;
        if (Log.D) {
            Log.d(tag, "rangeWidth：" + rangeWidth);
            Log.d(tag, "localMedia.getDuration()：" + videoDuration);
            Log.d(tag, "averageMsPx：" + averageMsPerPx);
        }

        // 获取视频缩略图
        File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : context.getCacheDir();
        File fileTemp = new File(file.getAbsolutePath() + "/EditVideo/");
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        outputDir = fileTemp.getAbsolutePath();
        // 单个缩略图的宽高
        int width = viewWidth / 10;
        int height = DPIUtil.dip2px(55);
        // Gets messageHandler so finished thumbnails are posted back rather than touching the
        // adapter from the task's thread.
        thumbnailTask = new ThumbnailTask(width, height, messageHandler, videoPath, outputDir, videoDuration, thumbnailsCount);
        thumbnailTask.start();

        leftProgress = 0;

        rightProgress = useMinBar ? maxDuration : videoDuration;

        // Pixels per millisecond of the bar. A 1000 px bar over 10000 ms gives 0.1, and a 400 px
        // bar over 4000 ms also gives 0.1.
        pxPerMs = layoutWidth * 1.0f / (rightProgress - leftProgress);
        if (Log.D) {
            Log.d(tag, "averagePxMs：" + pxPerMs);
        }
    }

    /**
     * 缩略图列表滚动监听
     */
    private final RecyclerView.OnScrollListener scrollListener = new ThumbnailScrollListener(this);

    /**
     * 进度条滑动监听
     */
    private final RangeSeekBar.OnRangeChangeListener seekBarListener = new SeekBarChangeListener(this);

    /**
     * Milliseconds subtracted from both range ends before they are turned into line positions in
     * startProgressAnimation.
     */
    long startOffset = 0;

    // 是否正在播放
    boolean isPlaying;

    private ValueAnimator progressAnimator;

    /**
     * 开始播放动画
     */
    public final void startProgressAnimation() {
        // Any running animation is cancelled first, so each call restarts the line from the left
        // edge.
        positionLine.clearAnimation();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        // With left 2000, right 7000, offset 0 and 0.1 px/ms, the line runs from 200 to 700 px
        // past the padding. It lasts 5000 ms, matching real playback time.
        float start = (leftProgress - startOffset) * pxPerMs;
        float end = (rightProgress - startOffset) * pxPerMs;
        if (Log.D) {
            Log.d(tag, "anim onProgressUpdate：" + mediaPlayer.getCurrentPosition());
        }
        // 播放滚动线
        if (positionLine.getVisibility() == GONE) {
            positionLine.setVisibility(VISIBLE);
        }
        LayoutParams params = (LayoutParams) positionLine.getLayoutParams();
        progressAnimator = ValueAnimator.ofInt((int) (DPIUtil.dip2px(paddingDp) + start), (int) (DPIUtil.dip2px(paddingDp) + end))
                .setDuration(rightProgress - leftProgress);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ProgressUpdateListener(this, params));
        progressAnimator.start();
        // Removing before posting keeps a single pending progressRunnable even when this is called
        // repeatedly.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    /**
     * Accepts only what == 0 carrying a ThumbnailItem; any other message is dropped.
     */
    private final class CutViewHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                //增加缩略图更新
                case 0:
                    if (thumbnailAdapter != null && msg.obj instanceof ThumbnailItem) {
                        thumbnailAdapter.addThumbnail((ThumbnailItem) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private String outputDir;
    private VideoInfoUtil videoInfo;
    private String videoPath;
    int touchSlop;

    private LinearLayout seekBarLayout;
    RangeSeekBar rangeSeekBar;
    View leftHandle;
    View rightHandle;
    View positionLine;
    Handler handler = new Handler();
    Runnable progressRunnable= new ProgressRunnable(this);

     /**
      * Besides pausing the player, hides the line and cancels the animator and progressRunnable,
      * so nothing keeps moving while paused.
      */
     public final void pause() {
        isPlaying = false;
        handler.removeCallbacks(progressRunnable);
        if (Log.D) {
            Log.d(tag, "videoPause");
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (positionLine.getVisibility() ==  VISIBLE) {
            positionLine.setVisibility(GONE);
        }
        positionLine.clearAnimation();
        if (null != progressAnimator && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    boolean isSeeking;
    MediaPlayer mediaPlayer = null;
    Context context;
    int paddingDp = 15;


    public final long getLeftProgress() {
        return leftProgress;
    }

    public final void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public final void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * True when the left end is past 0, or the right end equals neither the full duration nor
     * maxDuration. With a 25000 ms video and max 10000, a selection of 0 to 10000 counts as not
     * changed.
     */
    public final boolean isRangeValid() {
        return leftProgress != 0 || (rightProgress != videoDuration && rightProgress != maxDuration);
    }

    /**
     * Calls the callback with the source path when the whole video is selected. Otherwise it
     * writes a new file, possibly asynchronously through SoftVideoCutter.
     */
    public final void startClip(SoftVideoCutter.Callback callback) {
        if (Log.D) {
            Log.d(tag, "rightProgress:" + rightProgress);
        }
        // leftProgress为滑块最左边的时间，单位毫秒，这里换算为秒
        double startTime = leftProgress / 1000.0;
        double endTime = rightProgress / 1000.0;
        // 判断是否截取全部视频 时长大于最大时长，但是用户选择了最大范围，界面认为没有截取，但是这里得考虑手机尺寸，导致界面显示非常精确的最大值，我们允许用户误差在1s之内，也认为没有截取
        boolean isVideoRangeUnCut = videoDuration > maxDuration && videoDuration - rightProgress < 1000;
        // Returns the original file and writes nothing.
        if ((leftProgress == 0 && (rightProgress == videoDuration || isVideoRangeUnCut))) {
            callback.onSuccess(videoPath);
        } else {
            // 生成输出路径
            String outputDir = VideoUtil.createOutVideoPath(videoPath);
            String videoName = VideoUtil.createOutVideoName(videoPath);
            // 硬编解码如果失败则使用软编解码
            boolean useHwEncoder = false;
            // The hardware cutter is used only on API 21 and above. Config value "1" enables it on
            // every device; "2" enables it only for one device brand on API levels above 28. Any
            // other value uses the software cutter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String clipVideo = JDMobileConfig.getInstance().getConfig("unification", "watermark", "clipVideo");
                useHwEncoder = !TextUtils.isEmpty(clipVideo) &&
                        ((TextUtils.equals("1", clipVideo)) || (TextUtils.equals("2", clipVideo)
                        && TextUtils.equals("HUAWEI", UnAndroidUtils.getBrand().toUpperCase())
                                && Build.VERSION.SDK_INT > Build.VERSION_CODES.P));
            }
            if (useHwEncoder) {
                try {
                    // HwVideoCutter takes milliseconds, while SoftVideoCutter takes the seconds
                    // computed above.
                    if (HwVideoCutter.cut(videoPath, outputDir + "/" + videoName, leftProgress, rightProgress)) {
                        callback.onSuccess(outputDir + "/" + videoName);
                    } else {
                        callback.onFailure(outputDir + "/" + videoName);
                    }
                } catch (Exception e) {
                    SoftVideoCutter.cut(videoPath, outputDir, videoName, startTime, endTime, callback);
                    if(OKLog.D) {
                        e.printStackTrace();
                    }
                }
            } else {
                SoftVideoCutter.cut(videoPath, outputDir, videoName, startTime, endTime, callback);
            }
        }
    }

    /**
     * Clearing both handlers drops thumbnail messages and progress callbacks still queued. The
     * outputDir deleted here is the thumbnail folder field, not the clip folder made locally in
     * startClip.
     */
    public final void release() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if( thumbnailTask != null) {
            thumbnailTask.stopTask();
        }
        messageHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // 清理生成的缩略图
        if (!TextUtils.isEmpty(outputDir)) {
            FileUtils.delete(new File(outputDir));
        }
    }

    // 计算缩略图列表的横向滚动距离
    static int getScrollDistance(VideoCutView view) {
        if (view.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) view.recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
            return firstVisiblePosition * firstVisibleView.getWidth() - firstVisibleView.getLeft();
        }
        return 0;
    }

    // 播放超过右标尺或播放位置不再变化时，跳回左标尺
    static void checkPlaybackProgress(VideoCutView view) {
        long currentPosition = view.mediaPlayer.getCurrentPosition();
        if (Log.D) {
            Log.d(view.tag, "onProgressUpdate-currentPosition：" + currentPosition);
            Log.d(view.tag, "onProgressUpdate-rightProgress：" + view.rightProgress);
            Log.d(view.tag, "onProgressUpdate-mProgress：" + view.lastProgress);
        }
        if (currentPosition < view.rightProgress && currentPosition != view.lastProgress) {
            view.lastProgress = currentPosition;
            return;
        }
        view.mediaPlayer.seekTo((int) view.leftProgress);
        // Resetting to -1 stops the next check from reading the position right after the seek as
        // unchanged and seeking again.
        view.lastProgress = -1;
    }
}
