/*
 * Stand-in for the maker's frameworks library, not served by any registry: the vendor's own
 * statistics. Batches of records (JSON text) are really written to files in the folder the caller
 * names; "uploading" a folder sends nothing anywhere: each saved batch is read and logged, then
 * its file is removed, as after a successful upload.
 */
package com.melsatra.insta360.frameworks.statistics;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final String FILE_PREFIX = "statistics_";
    private static final String FILE_SUFFIX = ".json";

    private static final StatisticsManager sInstance = new StatisticsManager();

    private final AtomicInteger mSequence = new AtomicInteger();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return sInstance;
    }

    /** Writes one batch of records (a JSON array) to a new file in dir; the folder is created. */
    public void saveStatisticsDataToFile(String json, String dir) {
        if (json == null || dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "can't create " + folder);
            return;
        }
        File file = new File(folder, FILE_PREFIX + System.currentTimeMillis() + "_" + mSequence.incrementAndGet() + FILE_SUFFIX);
        try {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "can't write " + file, e);
        }
    }

    /** "Uploads" every batch saved in dir, oldest first: read, logged, file removed. */
    public void uploadRecord(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles((d, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Log.i(TAG, "upload (local only) " + file.getName() + ": " + json);
                if (!file.delete()) {
                    Log.w(TAG, "can't remove " + file);
                }
            } catch (IOException e) {
                Log.w(TAG, "can't read " + file, e);
            }
        }
    }
}
