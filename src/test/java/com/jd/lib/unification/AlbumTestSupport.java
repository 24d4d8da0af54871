/*
 * Test host for album tests. Rows appended through addImage and addVideo are served by a fake
 * MediaStore provider, set up on first use under the MediaStore authority. startAlbum grants
 * storage, maps the mp4 extension to video/mp4, zeroes MediaLimitChecker's static lastClickTime,
 * then builds and resumes PhotoAlbumActivity and calls waitLoaded. waitLoaded polls until no
 * MediaLoader thread remains and the main looper is idle.
 */
package com.jd.lib.unification;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.util.MediaLimitChecker;
import com.jingdong.common.unification.album.AlbumParam;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Test host: a MediaStore answered from the rows a test adds; the album started as a host starts it
public class AlbumTestSupport {
    /**
     * Granted in startAlbum; a test that wants the permission flow can grant these itself instead.
     */
    public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    // answers in the loader's projection order
    public static class FakeMediaStore extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String sortOrder) {
            // Columns: path, mime type, date added, duration; each row array must use this order
            // with Long values for date and duration.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "mime_type", "date_added", "duration"});
            // Sorts newest first by date added on every query and ignores the caller's sortOrder,
            // e.g. dates 5, 4, 3 come out in that order.
            rows.sort((x, y) -> Long.compare((Long) y[2], (Long) x[2]));
            for (Object[] row : rows) {
                // A URI whose path contains "video" gets only video rows; any other URI gets only
                // non-video rows, so an image query sees just the jpeg rows.
                if (uri.getPath().contains("video") == ((String) row[1]).startsWith("video")) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static List<Object[]> rows() {
        // Reuses the fake if one already answers image URIs, so repeated adds in one test share a
        // single row list.
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return (store instanceof FakeMediaStore ? (FakeMediaStore) store
                : Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY)).rows;
    }

    public static void addImage(String path, long dateAdded) {
        // Images carry a zero duration.
        rows().add(new Object[]{path, "image/jpeg", dateAdded, 0L});
    }

    public static void addVideo(String path, long dateAdded, long durationMs) {
        rows().add(new Object[]{path, "video/mp4", dateAdded, durationMs});
    }

    public static PhotoAlbumActivity startAlbum(AlbumParam param) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Zeroed by reflection so a click time left in the static field by an earlier start cannot
        // carry over.
        Field last = MediaLimitChecker.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // setup drives the activity through create, start and resume before loading is awaited.
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent().putExtra("albumParam", param)).setup().get();
        waitLoaded();
        return activity;
    }

    public static void waitLoaded() throws InterruptedException {
        boolean busy = true;
        // At most 300 rounds of 10 ms, about three seconds, then it gives up without failing.
        for (int i = 0; i < 300 && busy; i++) {
            Thread.sleep(10);
            busy = loading();
            shadowOf(Looper.getMainLooper()).idle();
            // Checked again after idling, because delivering results can queue more main-thread
            // work; the loop ends only when both checks pass.
            busy |= loading() || !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    static boolean loading() {
        // The loader is spotted by its thread name, so a renamed thread would make this always
        // report not loading.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "MediaLoader".equals(t.getName()));
    }
}
