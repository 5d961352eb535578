/*
 * Serves Volley's ImageLoader from disk: getBitmap decodes the file for a URL, and putBitmap
 * compresses a bitmap into that file. Both are synchronized on the cache, so reads, writes and
 * trimming never interleave. A file's modification time doubles as its last-use stamp: getBitmap
 * refreshes it on each successful decode, and after every put trim deletes the files with the
 * oldest stamps first.
 */
package com.syvotec.linxgames.rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An ImageLoader.ImageCache that keeps bitmaps as files in the app's cache directory under
 * uniqueName, one file per URL (named by the MD5 of the URL). When the files pass diskCacheSize
 * bytes, the least recently used ones are deleted.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {
    final static String TAG = "DiskLruImageCache";

    private final File cacheDir;
    private final long diskCacheSize;
    private final Bitmap.CompressFormat compressFormat;
    private final int compressQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        this.cacheDir = new File(context.getCacheDir(), uniqueName);
        this.cacheDir.mkdirs();
        this.diskCacheSize = diskCacheSize;
        this.compressFormat = compressFormat;
        this.compressQuality = quality;
    }

    @Override
    public synchronized Bitmap getBitmap(String url) {
        File file = fileFor(url);
        if (!file.exists())
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null)
            file.setLastModified(System.currentTimeMillis());
        return bitmap;
    }

    @Override
    public synchronized void putBitmap(String url, Bitmap bitmap) {
        File file = fileFor(url);
        if (bitmap == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(compressFormat, compressQuality, out);
            out.close();
        } catch (Exception e) {
            Logger.e(TAG, "putBitmap-Exception: ", e);
            // A failed write deletes the partial file so a later getBitmap cannot decode a
            // truncated image; trim still runs afterwards.
            file.delete();
        }
        trim();
    }

    /**
     * Deletes the least recently used files until the total fits diskCacheSize.
     */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        long total = 0;
        for (File f : files)
            total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // The files are sorted oldest first, so the loop removes from the least recently used end.
        // Example: sizes of 40, 30 and 50 KB, oldest first, under a 100 KB limit total 120 KB, and
        // deleting the 40 KB file brings the total to 80 KB, ending the loop. A single file larger
        // than the limit ends with every file removed, the newest one included.
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String url) {
        return new File(cacheDir, StringUtil.generateMd5(url));
    }
}
