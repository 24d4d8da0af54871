/*
 * Hands capture to the system camera. On first creation it chooses photo or video from
 * recordCurrentState, creates an output file in app-private storage, shares it through a
 * FileProvider URI with write permission, and starts request 1. A capture is rejected if the file
 * is empty or, for video, too short. Otherwise the path is returned directly, or, when needEditor
 * is set, it goes to VideoEditorActivity as request 2, whose output replaces the original if it
 * reports an edit. Results carry videoRecordReturnState 100 with videoPath, or 101 with photoPath.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.util.MediaDurationUtil;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jingdong.common.BaseActivity;
import com.jingdong.common.unification.video.VideoParam;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.io.File;

// 拍照/录像页：交给系统相机拍摄，录像可再进入视频编辑
public class VideoRecorderActivity extends BaseActivity {
    private VideoParam videoParam;
    private File outFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoParam = (VideoParam) getIntent().getSerializableExtra("videoParam");
        // After recreation the camera request is already in flight, so only the saved file path is
        // restored and no second capture starts.
        if (savedInstanceState != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
            return;
        }
        // A value of 1 records video, and any other value opens the image camera.
        boolean video = videoParam.recordCurrentState == 1;
        outFile = new File(getFilesDir(), System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (video) {
            // The camera reads EXTRA_DURATION_LIMIT in seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoParam.recordMaxTime);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.jd.lib.unification.fileprovider", outFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the output path across recreation while the camera app is in front.
        outState.putString("outFile", outFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = outFile.getPath();
        // The editor's result is handled first so that it skips the capture checks below.
        if (requestCode == 2) {
            // 编辑页返回：有编辑结果用编辑后的视频，否则用原视频
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("editorReturn", false)) {
                path = data.getStringExtra("videoEditorOutPath");
            }
            returnResult(100, "videoPath", path);
            return;
        }
        // A cancelled or empty capture deletes the file and finishes without setting a result, so
        // the caller gets RESULT_CANCELED.
        if (resultCode != RESULT_OK || outFile.length() == 0) {
            outFile.delete();
            finish();
            return;
        }
        if (videoParam.recordCurrentState == 0) {
            returnResult(101, "photoPath", path);
            return;
        }
        // recordMinTime is in seconds and is multiplied by 1000 to compare in milliseconds.
        if (MediaDurationUtil.getDuration(path) < videoParam.recordMinTime * 1000L) {
            ToastUtils.shortToast(getString(R.string.uni_recorder_too_short, videoParam.recordMinTime));
            outFile.delete();
            finish();
            return;
        }
        if (videoParam.needEditor) {
            videoParam.editorVideoPath = path;
            startActivityForResult(new Intent(this, VideoEditorActivity.class).putExtra("videoParam", videoParam), 2);
            return;
        }
        returnResult(100, "videoPath", path);
    }

    private void returnResult(int state, String key, String path) {
        setResult(RESULT_OK, new Intent().putExtra("videoRecordReturnState", state).putExtra(key, path));
        finish();
    }
}
