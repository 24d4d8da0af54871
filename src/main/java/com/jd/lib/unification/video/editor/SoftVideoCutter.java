/*
 * Cuts startSeconds..endSeconds out of an MP4 on a new thread by clipping every track's samples,
 * without re-encoding, and writes the result to outputDir/name. The start first moves back to the
 * latest sync sample at or before it. Each track then turns that start and the end time into
 * sample indices in its own timescale. The callback runs on the worker thread: onSuccess after
 * writing, or onFailure on any exception, and both receive the output path.
 */
package com.jd.lib.unification.video.editor;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;

// 用mp4parser截取MP4的一段，不重新编码
public class SoftVideoCutter {

    public interface Callback {
        void onSuccess(String path);

        void onFailure(String path);
    }

    static void cut(final String path, final String outputDir, final String name, final double startSeconds, final double endSeconds, final Callback cb) {
        new Thread() {
            @Override
            public void run() {
                String outPath = outputDir + "/" + name;
                try {
                    Movie movie = MovieCreator.build(path);
                    // 起点对齐到它之前(含)最近的关键帧
                    double start = startSeconds;
                    // Each track that has a sync table overwrites start, so the last such track
                    // decides it.
                    for (Track track : movie.getTracks()) {
                        long[] sync = track.getSyncSamples();
                        if (sync == null) {
                            continue;
                        }
                        long[] durations = track.getSampleDurations();
                        long scale = track.getTrackMetaData().getTimescale();
                        long ticks = 0;
                        // Walks sample start times while they are at or before the requested
                        // start. Sync holds ascending 1-based sample numbers, hence i + 1 and a
                        // single forward-moving k. Example: timescale 30, each duration 1, sync
                        // {1,31,61} and start 1.5 s give a limit of 45 ticks, so start becomes
                        // 1.0.
                        for (int i = 0, k = 0; i < durations.length && ticks <= startSeconds * scale; i++) {
                            if (k < sync.length && sync[k] == i + 1) {
                                start = ticks / (double) scale;
                                k++;
                            }
                            ticks += durations[i];
                        }
                    }
                    Movie result = new Movie();
                    for (Track track : movie.getTracks()) {
                        long scale = track.getTrackMetaData().getTimescale();
                        long[] durations = track.getSampleDurations();
                        // Both indices follow the same rule, so the clip keeps the samples whose
                        // start time falls in [start, end).
                        result.addTrack(new ClippedTrack(track, index(durations, Math.round(start * scale)), index(durations, Math.round(endSeconds * scale))));
                    }
                    try (FileOutputStream out = new FileOutputStream(outPath)) {
                        new DefaultMp4Builder().build(result).writeContainer(out.getChannel());
                    }
                    // The tracks are closed only after the container is written, because building
                    // reads sample data from them.
                    for (Track track : movie.getTracks()) {
                        track.close();
                    }
                    cb.onSuccess(outPath);
                } catch (Exception e) {
                    cb.onFailure(outPath);
                }
            }
        }.start();
    }

    // 第一个开始时间不早于limit的样本
    private static int index(long[] durations, long limit) {
        // Returns durations.length when limit lies past the track's end. Example: {10,10,10} with
        // limit 15 gives 2, the sample starting at 20.
        int i = 0;
        long ticks = 0;
        while (i < durations.length && ticks < limit) {
            ticks += durations[i++];
        }
        return i;
    }
}
