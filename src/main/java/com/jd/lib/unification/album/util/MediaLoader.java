/*
 * Queries MediaStore for images or videos on a new background thread, builds LocalMedia objects,
 * groups them by parent directory name, and posts the result to the main looper. Rows arrive
 * newest first, so the all-media folder and each directory folder take their newest item as the
 * cover. When the query returns null or no rows, the callback receives two empty lists.
 */
package com.jd.lib.unification.album.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jd.lib.unification.R;
import com.jd.lib.unification.album.entity.LocalMediaFolder;
import com.jingdong.common.unification.album.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

// 子线程读取媒体库（type 1 图片，2 视频），主线程回调：首个文件夹为全部，其后按所在目录分组
public class MediaLoader {

    public interface LoadMediaCallback {
        void onLoadFinished(ArrayList<LocalMediaFolder> folders, ArrayList<LocalMedia> all);
    }

    public static void loadMedia(int type, long minSeconds, long maxSeconds, boolean needEditor, Context context,
                                 LoadMediaCallback callback) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            // Any type other than 2 queries images.
            boolean video = type == 2;
            // DURATION is requested only for videos. Image queries use the first three columns, so
            // cursor indices 0 to 2 mean the same in both cases and index 3 is read only for
            // video.
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DURATION};
            Cursor cursor = app.getContentResolver().query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    video ? projection : new String[]{projection[0], projection[1], projection[2]},
                    null, null, "date_added DESC");
            ArrayList<LocalMedia> all = new ArrayList<>();
            LinkedHashMap<String, LocalMediaFolder> dirs = new LinkedHashMap<>();
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // MediaStore durations are in milliseconds; images get 0.
                long duration = video ? cursor.getLong(3) : 0;
                // 超过最长时长的视频只在可裁剪时展示
                if (video && !needEditor && duration > maxSeconds * 1000) {
                    // With maxSeconds 60, a 60500 ms clip is skipped here when needEditor is
                    // false.
                    continue;
                }
                LocalMedia media = new LocalMedia(path, duration, false, cursor.getString(1));
                all.add(media);
                // Folders are keyed by the parent directory's name only, so directories with the
                // same name in different places merge into one folder. LinkedHashMap keeps
                // first-seen, that is newest, order.
                String dir = new File(path).getParentFile().getName();
                LocalMediaFolder folder = dirs.get(dir);
                if (folder == null) {
                    folder = newFolder(dir, path);
                    dirs.put(dir, folder);
                }
                folder.getImages().add(media);
                // The count is recomputed after each add so it always matches the list.
                folder.setImageNum(folder.getImages().size());
            }
            if (cursor != null) {
                cursor.close();
            }
            ArrayList<LocalMediaFolder> folders = new ArrayList<>();
            // The all-media folder and the directory folders are added only when something was
            // found.
            if (!all.isEmpty()) {
                LocalMediaFolder allFolder = newFolder(app.getString(video ? R.string.uni_album_all_videos
                        : R.string.uni_album_all_images), all.get(0).getPath());
                // allFolder holds the same list object that is passed to the callback as `all`, so
                // a change to one shows in the other.
                allFolder.setImages(all);
                allFolder.setImageNum(all.size());
                folders.add(allFolder);
                folders.addAll(dirs.values());
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoadFinished(folders, all));
        }, "MediaLoader").start();
    }

    private static LocalMediaFolder newFolder(String name, String firstPath) {
        LocalMediaFolder folder = new LocalMediaFolder();
        folder.setName(name);
        folder.setFirstImagePath(firstPath);
        return folder;
    }
}
