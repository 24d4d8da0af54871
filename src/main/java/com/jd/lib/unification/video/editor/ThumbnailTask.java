/*
 * A background thread that samples count frames at even time steps across the video. It scales
 * each frame to width×height, saves it as a JPEG in outputDir, and posts it to the handler as
 * message 0 carrying a ThumbnailItem. stopTask sets a volatile flag that is checked before each
 * frame and before each post, so after a stop the task finishes at most the current frame and
 * sends nothing more.
 */
package com.jd.lib.unification.video.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.jingdong.corelib.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

// 取count张均匀分布的视频帧，缩放后存入outputDir，逐张发给handler
final class ThumbnailTask extends Thread {
    private final int width, height, count;
    private final Handler handler;
    private final String videoPath, outputDir;
    private final long duration;
    private volatile boolean stopped;

    ThumbnailTask(int width, int height, Handler handler, String videoPath, String outputDir, long duration, int count) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outputDir = outputDir;
        this.duration = duration;
        this.count = count;
    }

    void stopTask() {
        stopped = true;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            for (int i = 0; i < count && !stopped; i++) {
                // Frame i sits at i*duration/count ms, converted to microseconds. Duration 10000
                // with count 10 gives 0, 1000000, …, 9000000 µs. Dividing before multiplying by
                // 1000 truncates to whole milliseconds.
                Bitmap frame = retriever.getFrameAtTime(i * duration / count * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A frame that can't be decoded is skipped, so fewer than count items can arrive.
                if (frame == null) {
                    continue;
                }
                Bitmap bitmap = Bitmap.createScaledBitmap(frame, width, height, true);
                // Timestamp plus index keeps file names distinct within one run.
                File file = new File(outputDir, System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                if (!stopped) {
                    handler.sendMessage(handler.obtainMessage(0, new ThumbnailItem(file.getPath(), bitmap)));
                }
            }
            retriever.release();
        } catch (Exception e) {
            if (Log.E) {
                Log.e("ThumbnailTask", e.toString());
            }
        }
    }
}
