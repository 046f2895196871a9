/*
 * Stand-in for the maker's SDK (com.melsatra.insta360.sdk), not served by any registry: downloads
 * the part [startTime, endTime] of camera videos. Remuxing a video needs the maker's media code,
 * which is NOT rebuilt: this stand-in downloads each file (HTTP(S) URL, file:// URL or local path)
 * to its export path, then cuts an MP4 there: its headers' lengths (mvhd, tkhd, mdhd) become the
 * segment's and mdat keeps the segment's share of its bytes (the camera stand-in's videos have a
 * constant data rate; sample tables are not rewritten). Each task runs on
 * its own background thread and reports there: progress (0..1 over all files), then completion
 * (the export paths and their total size), an error (the partial files are removed) or a cancel.
 * Called members only.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TrimDownloader {

    public interface TrimDownloadCallback {
        /** progress: 0..1 over all the task's files. */
        void onProgressChange(int taskID, double progress);

        void onError(int taskID, TrimExportError errorInfo);

        void onComplete(int taskID, ArrayList<String> fileList, long fileSize);

        void onCanceled(int taskID);
    }

    private static final TrimDownloader sInstance = new TrimDownloader();

    private final AtomicInteger mNextTaskId = new AtomicInteger(1);
    private final Map<Integer, AtomicBoolean> mCancelFlags = new ConcurrentHashMap<>();

    private TrimDownloader() {
    }

    public static TrimDownloader getInstance() {
        return sInstance;
    }

    /** Starts the download; the returned task id is the one cancle takes. */
    public int startDownload(TrimDownloadParam param) {
        final int taskId = mNextTaskId.getAndIncrement();
        final AtomicBoolean canceled = new AtomicBoolean();
        mCancelFlags.put(taskId, canceled);
        Thread thread = new Thread(() -> {
            try {
                run(taskId, param, canceled);
            } finally {
                mCancelFlags.remove(taskId);
            }
        }, "TrimDownloader-" + taskId);
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    /** Cancels the task (the name keeps the library's spelling). */
    public void cancle(int taskID) {
        AtomicBoolean canceled = mCancelFlags.get(taskID);
        if (canceled != null) {
            canceled.set(true);
        }
    }

    private void run(int taskId, TrimDownloadParam param, AtomicBoolean canceled) {
        TrimDownloadCallback callback = param == null ? null : param.mCallback;
        if (param == null || param.mOriginPaths.isEmpty() || param.mOriginPaths.size() != param.mExportPaths.size()) {
            if (callback != null) {
                callback.onError(taskId, new TrimExportError(TrimExportError.ERROR_PARAM, "origin and export paths do not match"));
            }
            return;
        }
        int count = param.mOriginPaths.size();
        ArrayList<String> written = new ArrayList<>();
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            String origin = param.mOriginPaths.get(i);
            File export = new File(param.mExportPaths.get(i));
            final int fileIndex = i;
            try {
                copy(origin, export, canceled, fraction -> {
                    if (callback != null) {
                        callback.onProgressChange(taskId, (fileIndex + fraction) / count);
                    }
                });
                try {
                    cut(export, param.mStartTime, param.mEndTime);
                } catch (IOException e) {
                    throw new WriteException(e.getMessage(), e);
                }
                totalSize += export.length();
                written.add(export.getAbsolutePath());
            } catch (IOException e) {
                export.delete();
                deleteAll(written);
                if (canceled.get()) {
                    if (callback != null) {
                        callback.onCanceled(taskId);
                    }
                } else if (callback != null) {
                    boolean writeError = e instanceof WriteException;
                    callback.onError(taskId, new TrimExportError(writeError ? TrimExportError.ERROR_WRITE : TrimExportError.ERROR_READ,
                            (writeError ? "cannot write " + export : "cannot read " + origin) + ": " + e.getMessage()));
                }
                return;
            }
        }
        if (callback != null) {
            callback.onProgressChange(taskId, 1.0);
            callback.onComplete(taskId, new ArrayList<>(param.mExportPaths), totalSize);
        }
    }

    private interface Progress {
        void onProgress(double fraction);
    }

    private static final class WriteException extends IOException {
        WriteException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Copies origin to export and returns the bytes written. */
    private static long copy(String origin, File export, AtomicBoolean canceled, Progress progress) throws IOException {
        URLConnection connection = null;
        InputStream in;
        long length;
        if (origin.startsWith("http://") || origin.startsWith("https://") || origin.startsWith("file:")) {
            connection = new URL(origin).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    ((HttpURLConnection) connection).disconnect();
                    throw new IOException("HTTP " + code);
                }
            }
            in = connection.getInputStream();
            length = connection.getContentLengthLong();
        } else {
            File file = new File(origin);
            in = new FileInputStream(file);
            length = file.length();
        }
        File dir = export.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            in.close();
            throw new WriteException("no folder " + dir, null);
        }
        long done = 0;
        try (InputStream input = in) {
            OutputStream out;
            try {
                out = new FileOutputStream(export);
            } catch (IOException e) {
                throw new WriteException(e.getMessage(), e);
            }
            try (OutputStream output = out) {
                byte[] buffer = new byte[64 * 1024];
                for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                    if (canceled.get()) {
                        throw new IOException("canceled");
                    }
                    try {
                        output.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new WriteException(e.getMessage(), e);
                    }
                    done += n;
                    if (length > 0) {
                        progress.onProgress(Math.min(1.0, done / (double) length));
                    }
                }
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        if (canceled.get()) {
            throw new IOException("canceled");
        }
        return done;
    }

    /** Cuts the MP4 file to [startMs, endMs] (endMs < 0: its end); anything else is left as it is. */
    private static void cut(File file, long startMs, long endMs) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        ByteBuffer top = ByteBuffer.wrap(data);
        long totalMs = 0;
        for (int[] box : boxes(top, 0, data.length)) {
            if (box[0] == MOOV) {
                totalMs = movieLength(top, box[1] + 8, box[1] + box[2]);
            }
        }
        if (totalMs <= 0 || (startMs <= 0 && (endMs < 0 || endMs >= totalMs))) {
            return;
        }
        long start = Math.max(0, Math.min(startMs, totalMs));
        long end = endMs < 0 ? totalMs : Math.max(start, Math.min(endMs, totalMs));
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int[] box : boxes(top, 0, data.length)) {
            if (box[0] == MOOV) {
                scaleLengths(top, box[1] + 8, box[1] + box[2], end - start, totalMs);
            }
            if (box[0] == MDAT) {
                int payload = box[2] - 8;
                int from = (int) (payload * start / totalMs);
                int to = (int) (payload * end / totalMs);
                ByteBuffer header = ByteBuffer.allocate(8).putInt(8 + to - from).putInt(MDAT);
                out.write(header.array());
                out.write(data, box[1] + 8 + from, to - from);
            } else {
                out.write(data, box[1], box[2]);
            }
        }
        Files.write(file.toPath(), out.toByteArray());
    }

    private static final int MOOV = 0x6d6f6f76;
    private static final int MDAT = 0x6d646174;
    private static final int MVHD = 0x6d766864;
    private static final int TKHD = 0x746b6864;
    private static final int MDHD = 0x6d646864;

    /** The boxes in [from, to) of data as {type, offset, size} (32-bit sizes only). */
    private static ArrayList<int[]> boxes(ByteBuffer data, int from, int to) throws IOException {
        ArrayList<int[]> boxes = new ArrayList<>();
        for (int position = from; position + 8 <= to; ) {
            int size = data.getInt(position);
            if (size < 8 || position + size > to) {
                throw new IOException("box at " + position + " is not a plain MP4 box");
            }
            boxes.add(new int[]{data.getInt(position + 4), position, size});
            position += size;
        }
        return boxes;
    }

    /** The movie's length in ms from the mvhd in the moov's [from, to). */
    private static long movieLength(ByteBuffer data, int from, int to) throws IOException {
        for (int[] box : boxes(data, from, to)) {
            if (box[0] == MVHD) {
                int body = box[1] + 8;
                boolean v1 = data.get(body) == 1;
                long timescale = data.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                long duration = v1 ? data.getLong(body + 24) : data.getInt(body + 16) & 0xFFFFFFFFL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
        }
        return 0;
    }

    /** Scales the lengths in mvhd, tkhd and mdhd under [from, to) by length / total. */
    private static void scaleLengths(ByteBuffer data, int from, int to, long length, long total) throws IOException {
        for (int[] box : boxes(data, from, to)) {
            int body = box[1] + 8;
            boolean v1 = data.get(body) == 1;
            int at = box[0] == MVHD || box[0] == MDHD ? (v1 ? 24 : 16) : box[0] == TKHD ? (v1 ? 28 : 20) : -1;
            if (at >= 0) {
                if (v1) {
                    data.putLong(body + at, data.getLong(body + at) * length / total);
                } else {
                    data.putInt(body + at, (int) ((data.getInt(body + at) & 0xFFFFFFFFL) * length / total));
                }
            } else if (box[0] == 0x7472616b || box[0] == 0x6d646961) {
                // trak and mdia hold the track and media headers
                scaleLengths(data, body, box[1] + box[2], length, total);
            }
        }
    }

    private static void deleteAll(ArrayList<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
