/*
 * Copies every track of src between startMs and endMs into an MP4 at dst, passing compressed
 * samples straight from the extractor to the muxer without decoding. All tracks are selected
 * together, so samples arrive interleaved in file order and each is routed by its track index. The
 * cut starts at the sync sample at or before startMs, stops at the first sample at or past endMs,
 * and is shifted so the output starts at time 0. Extractor and muxer are released on every exit.
 */
package com.jd.lib.unification.video.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

// 用MediaExtractor和MediaMuxer截取一段，不重新编码
final class HwVideoCutter {

    static boolean cut(String src, String dst, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            extractor.setDataSource(src);
            int count = extractor.getTrackCount();
            // Maps each extractor track index to the muxer track index, since addTrack may number
            // them differently.
            int[] tracks = new int[count];
            // The buffer is at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any
            // track.
            int bufferSize = 1 << 20;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey("rotation-degrees")) {
                    // A track's rotation is carried into the output as an orientation hint.
                    muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Seeking to the previous sync sample makes the first video frame a key frame, so the
            // output may begin a little before startMs.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // firstUs is subtracted from every sample time, e.g. a seek landing at 4.8 s gives
            // output time 0 there and 1.2 s for a sample at 6.0 s.
            long firstUs = extractor.getSampleTime();
            muxer.start();
            // The loop ends when readSampleData returns -1 at end of stream or the sample time
            // reaches endMs, e.g. endMs 10000 stops before the first sample at 10,000,000 us.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endMs * 1000) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime() - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop is reached only when the loop finishes; if an exception is thrown it is
            // skipped, but release still runs.
            muxer.stop();
            return true;
        } finally {
            extractor.release();
            muxer.release();
        }
    }
}
