/*
 * Wraps a TextureVideoView in a FrameLayout with a cover image, a loading overlay, an error panel
 * with retry, and a top bar that slides in and out. The main-thread handler drives the timing: a
 * progress tick repeats every second, the top bar hides after three seconds, and a fifteen-second
 * timeout turns endless loading into a load error. Each progress tick compares the play position
 * with the previous one, so a stalled position shows loading and a moving one hides it. The
 * loading start and end times, the error flags and the play position are read back through the
 * IVideoMtaInfo getters when VideoPlayMtaUtil uploads stats on stop, completion or error.
 */
package com.jd.lib.unification.album.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.lib.unification.R;
import com.jingdong.common.unification.video.mta.IVideoMtaInfo;
import com.jingdong.common.unification.video.mta.VideoPlayMtaUtil;
import com.jingdong.common.unification.video.player.VideoPlayUtil;
import com.jingdong.common.videoplayer.IVideoPlayerClickListener;
import com.jingdong.common.videoplayer.IVideoPlayerCtrlViewListener;
import com.jingdong.common.videoplayer.TextureVideoView;
import com.jingdong.corelib.utils.Log;
import com.jingdong.jdsdk.image.JDFrescoUtils;
import com.jingdong.jdsdk.utils.NetUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * 自定义的视频播放控件
 */

public class VideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, View.OnTouchListener, IVideoMtaInfo {

    /**
     * Exposed publicly so callers can work with the underlying player directly; every MediaPlayer
     * callback from it is routed back into this class in initView.
     */
    public TextureVideoView videoView;
    int currentPosition = 0;
    /**
     * Last nonzero position seen by updateProgress, or the full duration after completion;
     * reported as the play position in stats.
     */
    public int playPosition;
    /**
     * Position from the previous progress tick; updateProgress compares it with currentPosition to
     * tell a stalled video from a moving one.
     */
    int lastPosition = 0;
    int bufferPercent = 0;
    public int duration;
    private Context context;
    private boolean suppressErrors = false;
    /**
     * A positive value makes start() skip starting playback; onPrepared seeks to it and
     * onSeekComplete starts playback and clears it back to 0.
     */
    private int seekPosition = 0;
    // 1 空闲，2 播放中，3 网络错误，4 缓冲中，6 已停止
    public int playState = -1;
    public String videoId;
    private RelativeLayout topView;

    /**
     * Length in milliseconds of the latest loading interval, recomputed on every isCatonDetected
     * call.
     */
    private long catonDuration;
    private String sku;
    /**
     * Drives getIsError and also gates getErrorCode, so errorCode is only reported while this is
     * true.
     */
    private boolean isError;
    /**
     * Set to the MediaPlayer extra code in onError, to 3 by showNetError and to 4 by the loading
     * timeout.
     */
    int errorCode;
    private Uri videoUri;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private MediaPlayer.OnCompletionListener completionListener;

    private ProgressDialog progressDialog;
    private TextView titleView;
    public boolean retrying = false;
    private LinearLayout errorLayout;
    private boolean released;
    private TextView errorTipView;
    private ImageView loadErrorView;
    private LinearLayout loadingView;
    private TextView retryView;
    private long loadingEndTime;
    private long loadingStartTime;
    private SimpleDraweeView loadingCover;
    private MediaPlayer.OnPreparedListener preparedListener;
    private IVideoPlayerCtrlViewListener ctrlViewListener;
    private IVideoPlayerCtrlViewListener loadingListener;
    IVideoPlayerClickListener clickListener;

    /**
     * Message 1 hides the top bar, 2 is the self-repeating progress tick, and 3 is the loading
     * timeout posted by showLoading.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (Log.D)
                        Log.d("video", "hidetop");
                    hideControls();

                    break;
                case 2:
                    updateProgress();

                    // Clearing pending ticks before queueing the next one keeps a single
                    // one-second chain alive even though start, onPrepared, onSeekComplete and
                    // onClick each send message 2 as well.
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    // 加载超时
                    errorCode = 4;
                    showLoadError();
                    break;
            }
        }

    };

    Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            long currentPosition = videoView.getCurrentPosition();
            // Marks the player as buffering when it is meant to be playing, loading is shown, the
            // position moved less than 20 ms and buffering is below 98.
            if (playState == 2 && isLoading && ((currentPosition - lastPosition) < 20)) {
                if (bufferPercent < 98) {
                    playState = 4;
                }
            } else {

                if (currentPosition > 0) {
                    isLoading = false;
                    bufferPercent = 100;
                    if (!NetUtils.isNetworkAvailable()) {
                        showNetError();
                        return;
                    }
                }
            }
            // Reschedules itself every 3 s; the only way out of the loop is the no-network return
            // above.
            handler.postDelayed(prepareTask, 3000);
        }
    };

    Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            // Stops its own one-second loop after showing the network error, because it returns
            // before reposting.
            if (!NetUtils.isNetworkAvailable()) {
                showNetError();
                return;
            }
            handler.sendEmptyMessage(2);
            handler.postDelayed(progressTask, 1000);
            if (Log.D)
                Log.d("sendDelay", "2");

        }
    };

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Both constructors go through here, so every child view reference and player callback is
     * wired before any public method can run.
     */
    private void initView() {
        context = getContext();
        inflate(context, R.layout.lib_ec_video_player, this);
        loadingCover = findViewById(R.id.loadingCover);
        videoView = findViewById(R.id.videoView);
        topView = findViewById(R.id.topView);

        loadingView = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.errorLayout);
        errorTipView = findViewById(R.id.errorTipTv);
        retryView = findViewById(R.id.retry);
        loadErrorView = findViewById(R.id.loadErrorIv);
        retryView.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnSeekCompleteListener(this);
        //为videoView设置点击监听
        videoView.setOnClickListener(this);
        formatBuilder = new StringBuilder();
        // Writes into formatBuilder with the default locale, so reusing it needs formatBuilder
        // cleared first.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(com.jingdong.common.R.string.un_video_loading));
        titleView = findViewById(R.id.title);

        // Set last so the view reports idle only once inflation and listener setup are done.
        playState = 1;
    }


    public final void setVideoUri(Uri videoUri) {
        // A null URI is ignored and the previous one is kept, so retry in onClick can replay
        // whatever URI was last accepted.
        if (videoUri == null) {
            return;
        }
        this.videoUri = videoUri;
        videoView.setVideoUri(this.videoUri);
    }

    public final void release() {
        released = true;
    }

    public final void stop() {
        // Cancelling the tick first keeps updateProgress from reading the player after playback is
        // stopped.
        handler.removeMessages(2);
        videoView.stopPlayback();
        hideLoading();
        if (!JDFrescoUtils.needNoImage()) {
            loadingCover.setVisibility(VISIBLE);
        }
        // Stats go up only when stopping from the playing state, so stopping twice or stopping
        // after completion does not report again.
        if (playState == 2) {
            VideoPlayMtaUtil.upLoadMtaInfo(context, this);
        }
        playState = 6;
    }


    public final void start() {
        resetState();

        playState = 2;

        isError = false;
        VideoPlayUtil.muteAudioFocus(getContext(), true);

        lastPosition = 0;
        // With a pending seek, playback and the progress tick start in onSeekComplete instead; the
        // cover stays visible until then.
        if (seekPosition <= 0) {
            videoView.start();
            handler.sendEmptyMessage(2);

            loadingCover.setVisibility(View.GONE);
        }
    }

    public final void setLoadingCover(Bitmap loadingCover) {
        if (loadingCover != null) {
            this.loadingCover.setImageBitmap(loadingCover);
        }
    }

    public final void pause() {

        // resetState clears the timeout and auto-hide messages and the overlays, and the tick is
        // cancelled so a paused video is not mistaken for a stall.
        resetState();
        handler.removeMessages(2);
        videoView.pause();
    }

    /**
     * Shared cleanup for start, pause and completion; it leaves the progress tick running, so
     * callers that need it stopped remove message 2 themselves.
     */
    private void resetState() {
        handler.removeMessages(1);
        handler.removeMessages(3);
        hideLoading();
        hideErrorLayout();
        resetError();
    }


    public final void hideControls() {
        // Does nothing if the bar is already hidden, so repeated hide messages do not restart the
        // animation.
        if (topView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (ctrlViewListener != null) {
            ctrlViewListener.hide();
        }

        Animation hide = AnimationUtils.loadAnimation(context, com.jingdong.common.R.anim.vd_option_leave_from_top);

        topView.clearAnimation();
        // The bar is only set to GONE when the animation ends, so it stays VISIBLE and keeps
        // blocking a second hide while it slides out.
        hide.setAnimationListener(new AnimationVisibilityListener(1));
        topView.startAnimation(hide);

    }

    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Returns early when the bar is already visible, which also leaves any pending auto-hide
     * message in place.
     */
    private void showControls(boolean delay) {
        if (topView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (ctrlViewListener != null) {
            ctrlViewListener.show();
        }

        Animation show = AnimationUtils.loadAnimation(context, com.jingdong.common.R.anim.vd_option_entry_from_top);
        show.setAnimationListener(new AnimationVisibilityListener(0));
        topView.startAnimation(show);

        // Any earlier auto-hide is dropped; a new one is queued for 3 s only when delay is true,
        // so with false the bar stays until hidden by hand.
        handler.removeMessages(1);
        if (delay) {
            handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
        }
    }

    /**
     * Guards showLoading and hideLoading so start and end times are recorded only on real
     * transitions; while true, touches on the video are swallowed.
     */
    boolean isLoading = false;

    @Override
    public void onClick(View v) {
        if (Log.D)
            Log.d("videoPlayer", "onClick");

        // Any view id other than restart and retry, including the video view itself, falls through
        // to onBackPressed, which needs the context to be an Activity.
        int id = v.getId();
        if (id == R.id.restart) {
            // Rewinds to the start and then toggles: a playing video is paused at 0, a paused one
            // plays from 0.
            videoView.seekTo(0);
            hideLoading();
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }

            showControls(false);
            handler.sendEmptyMessage(2);

            return;
        }
        if (id == R.id.retry) {

            resetError();
            showLoading();
            // The new thread only posts back to the handler, so setVideoUri always runs on the
            // main thread.
            new Thread() {
                @Override
                public void run() {
                    // 在主线程重新加载视频
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setVideoUri(videoUri);
                        }
                    });
                }
            }.start();
            return;
        }
        ((Activity) context).onBackPressed();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // flash is a local set only on ACTION_DOWN, so on ACTION_UP it is false and each release
        // toggles the top bar.
        boolean flash = false;
        int id = v.getId();
        if (id == R.id.topView) {
            return true;
        }
        if (id == R.id.bottom) {
            return true;
        }
        if (id == R.id.videoView) {
            if (isLoading)
                return true;

            if (event.getAction() == MotionEvent.ACTION_DOWN)
                flash = true;

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                flash = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (flash) {
                    return true;
                } else {
                    if (topView.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        // Auto-hide is armed only while the video is playing, so a paused video
                        // keeps its controls on screen.
                        showControls(videoView.isPlaying());
                    }
                    return true;
                }

            }
            return true;
        }
        ((Activity) context).finish();
        return true;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
        playState = 1;

        if (Log.D)
            Log.d("VideoPlayerDetail", "onCompletion");
        hideLoading();
        showControls(false);

        // Records the full duration so the completion stats show the video watched to the end,
        // even though the player is then rewound.
        playPosition = duration;
        videoView.seekTo(0);
        loadingCover.setVisibility(View.VISIBLE);
        VideoPlayMtaUtil.upLoadMtaInfo(context, this);
        // Runs after the upload, so the stats read the final state before the overlays and
        // messages are cleared; the tick is not removed here.
        resetState();

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        if (Log.D)
            Log.d("VideoPlayer", "onError-->" + what + "  " + extra);
        // The extra code is kept even when the network branch runs, though showNetError then
        // overwrites it with 3.
        errorCode = extra;
        // An I/O error with no connection is shown as a network error with retry; any other error
        // shows the load-error panel without retry.
        if (extra == MediaPlayer.MEDIA_ERROR_IO && !NetUtils.isNetworkAvailable()) {
            showNetError();
        } else {
            showLoadError();
        }

        return true;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        if (Log.D)
            Log.d("VideoPlayer", "onPrepared seek to " + seekPosition);

        // Marks playing and starts the progress tick, then queues the top bar to auto-hide 3 s
        // later.
        playState = 2;
        handler.sendEmptyMessage(2);

        hideLoading();

        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 3000);

        hideLoading();
        hideErrorLayout();
        resetError();

        // A pending seek is applied only after preparation; onSeekComplete then starts playback.
        if (seekPosition > 0) {

            videoView.seekTo(seekPosition);
        }

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }

        if (Log.D)
            Log.d("VideoPlayer", "onPrepared height  " + videoView.getHeight());
    }

    public final void showNetError() {
        // After release(), network errors are neither shown nor uploaded.
        if (released)
            return;
        playState = 3;
        isError = true;
        errorCode = 3;
        hideLoading();
        errorLayout.setVisibility(View.VISIBLE);
        errorTipView.setText(context.getResources().getString(com.jingdong.common.R.string.video_player_net_error));
        loadErrorView.setVisibility(View.GONE);
        Drawable drawable = context.getResources().getDrawable(com.jingdong.common.R.drawable.video_player_fresh_icon);
        // setCompoundDrawables needs explicit bounds, so the icon is sized to its own minimum
        // width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        retryView.setCompoundDrawables(drawable, null, null, null);
        retryView.setText(context.getResources().getString(com.jingdong.common.R.string.video_player_net_error_small));
        retryView.setVisibility(View.VISIBLE);

        VideoPlayMtaUtil.upLoadMtaInfo(context, this);

    }

    /**
     * Unlike showNetError it leaves playState and errorCode unchanged, so callers set errorCode
     * beforehand as the timeout handler does.
     */
    final void showLoadError() {
        if (suppressErrors || context == null) {
            return;
        }
        hideLoading();
        errorLayout.setVisibility(View.VISIBLE);
        errorTipView.setText(context.getResources().getString(com.jingdong.common.R.string.video_player_load_error));
        loadErrorView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        isError = true;

        VideoPlayMtaUtil.upLoadMtaInfo(context, this);
    }

    private void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (Log.D)
            Log.d("videoplayer", "onSeekComplete");
        // Only acts for the seek requested by onPrepared; rewinds from restart or completion leave
        // seekPosition at 0 and do not auto-start.
        if (seekPosition > 0) {
            videoView.start();

            handler.sendEmptyMessage(2);

            seekPosition = 0;
        }

    }

    /**
     * Uses only the most recent loading interval: for a start of 10000 ms and an end of 14500 ms,
     * catonDuration is 4500 and a stall is reported.
     */
    private boolean isCatonDetected() {
        catonDuration = loadingEndTime - loadingStartTime;
        return catonDuration > 3000;
    }

    public String getSku() {
        return sku;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public int isCaton() {
        if (isCatonDetected()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the latest interval length only when it is over 3000 ms, otherwise 0, so short
     * buffering adds nothing to the reported stall time.
     */
    public int getCatonTotalTime() {
        if (isCatonDetected()) {
            return (int) catonDuration;
        } else {
            return 0;
        }
    }

    public int getIsError() {
        if (isError) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getErrorCode() {
        if (isError) {
            return errorCode;
        } else {
            return 0;
        }
    }

    public String getVideoUrl() {
        if (videoUri == null) {
            return null;
        } else {
            return videoUri.toString();
        }
    }

    final void showLoading() {

        // Only the first call in a loading episode stamps the start time, notifies the listener
        // and arms the 15 s timeout; repeated calls are ignored.
        if (!isLoading) {
            loadingStartTime = System.currentTimeMillis();
            if (loadingListener != null) {
                loadingListener.show();
            }
            loadingView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(3, 15000);
        }
        isLoading = true;

    }

    final void hideLoading() {
        // Stamps the end time only when loading was actually shown, so isCatonDetected pairs each
        // end with the matching start.
        if (isLoading) {
            loadingEndTime = System.currentTimeMillis();
            if (loadingListener != null) {
                loadingListener.hide();
            }
            loadingView.setVisibility(View.GONE);
            handler.removeMessages(3);
        }
        isLoading = false;
    }

    private void resetError() {
        retrying = false;
        errorLayout.setVisibility(View.GONE);
    }

    public int getVideoDuration() {
        return duration;
    }

    // 更新播放进度，并根据进度是否停滞显示或隐藏加载中
    private int updateProgress() {
        // Reading the duration here also refreshes the duration field that getVideoDuration and
        // onCompletion use.
        int position = videoView.getCurrentPosition();
        int total = duration = videoView.getDuration();
        if (Log.D)
            Log.d("videoplayer", "progress-->" + position + "   buffer--" + videoView.getBufferPercentage() * 10);
        // With no known duration, currentPosition and bufferPercent keep their old values, so the
        // stall check below compares stale numbers.
        if (total > 0) {
            currentPosition = position;
            if (position != 0) {
                playPosition = position;
            }
            bufferPercent = videoView.getBufferPercentage() * 10;
        }
        if (videoView.isPlaying() && bufferPercent != 1090) {
            // Example: ticks reading 5000 then 5000 while playing show loading; a later tick at
            // 6000 hides it, and the gap between them becomes the stall time.
            if (lastPosition == currentPosition && !isLoading) {
                if (!NetUtils.isNetworkAvailable()) {
                    showNetError();
                } else {
                    if (Log.D)
                        Log.d("ProgressState", "showloading");
                    showLoading();
                }
            } else if (lastPosition != currentPosition && isLoading) {
                hideLoading();
            }
        }
        // Updated on every tick whether or not it was playing, so the next comparison always uses
        // the previous tick's value.
        lastPosition = currentPosition;
        return position;
    }

    @Override
    public int getJumpFrom() {
        return 1;
    }

    @Override
    public String getMark() {
        return null;
    }

    /**
     * Applies the final visibility of the top bar when its slide animation ends: mode 0 makes it
     * visible, mode 1 makes it gone.
     */
    final class AnimationVisibilityListener implements Animation.AnimationListener {
        private int visibilityMode = -1;

        public AnimationVisibilityListener(int mode) {
            visibilityMode = mode;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            switch (visibilityMode) {
                case 0:
                    topView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    topView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }
}
