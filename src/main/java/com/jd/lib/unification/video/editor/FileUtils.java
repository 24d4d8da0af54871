/*
 * Deletes recursively, children first, because File.delete fails on a non-empty directory;
 * failures are ignored.
 */
package com.jd.lib.unification.video.editor;

import java.io.File;

// 删除文件，或文件夹及其内容
final class FileUtils {

    static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
