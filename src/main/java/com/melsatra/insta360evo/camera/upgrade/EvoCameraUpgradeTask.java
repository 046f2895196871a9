/*
 * Uploads a firmware file to a camera over HTTP as a single multipart/form-data POST, running off
 * the UI thread as an AsyncTask. doInBackground computes the exact body length, streams the file
 * in chunks of up to 256 KiB while publishing percentage progress, then maps the HTTP response to
 * an integer result code. onProgressUpdate, onPostExecute and onCancelled forward progress and the
 * final code to the listener. cancel() may be called from another thread: it flags the task and
 * closes the shared connection, and the listener is cleared after a result so it hears at most one
 * outcome.
 */
package com.melsatra.insta360evo.camera.upgrade;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import com.melsatra.insta360evo.utils.EvoAppConstants;

public class EvoCameraUpgradeTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Callbacks run on the UI thread: onProgress gets 0 to 100 per chunk and a final 100, and
     * onResult gets 0 on success or an error code.
     */
    public interface IEvoCameraUpgradeResultListener {
        void onResult(int code);

        void onProgress(int progress);
    }

    private static final Logger sLogger = Logger.getLogger(EvoCameraUpgradeTask.class);

    private File mFile;
    /**
     * Set once the connection is opened and cleared by disconnect(), which is reached from both
     * the worker thread and cancel().
     */
    private HttpURLConnection mCon;
    private String mUploadUrl;
    /**
     * A random UUID string is 36 characters, so the opening boundary line "--" + boundary + CRLF
     * is 40 bytes and the closing one is 42.
     */
    private String mBoundary;
    private IEvoCameraUpgradeResultListener mEvoCameraUpgradeResultListener;

    public EvoCameraUpgradeTask(String filePath, String uploadUrl, IEvoCameraUpgradeResultListener iEvoCameraUpgradeResultListener) {
        mFile = new File(filePath);
        mUploadUrl = uploadUrl;
        mEvoCameraUpgradeResultListener = iEvoCameraUpgradeResultListener;
        mBoundary = UUID.randomUUID().toString();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        sLogger.d("upload firmware to camera result: " + integer);
        if (mEvoCameraUpgradeResultListener != null) {
            mEvoCameraUpgradeResultListener.onResult(integer);
            mEvoCameraUpgradeResultListener = null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        sLogger.d("upload firmware to camera progress: " + values[0]);
        if (mEvoCameraUpgradeResultListener != null) {
            mEvoCameraUpgradeResultListener.onProgress(values[0]);
        }
    }

    /**
     * Once the task is cancelled, AsyncTask calls this instead of onPostExecute. So the listener
     * sees the cancel code even when doInBackground ended through the IOException branch after a
     * disconnect.
     */
    @Override
    protected void onCancelled() {
        sLogger.d("upload firmware to camera cancel");
        super.onCancelled();
        if (mEvoCameraUpgradeResultListener != null) {
            mEvoCameraUpgradeResultListener.onResult(EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL);
            mEvoCameraUpgradeResultListener = null;
        }
    }

    /**
     * Passing false does not interrupt the worker thread. Closing the connection instead makes a
     * blocked write or read throw, which ends doInBackground.
     */
    public void cancel() {
        super.cancel(false);
        disconnect();
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (isCancelled()) {
            return EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
        }
        byte[] buffer;
        // 256 KiB upper bound per chunk.
        int bufferSize = 262144;
        long readBytes = 0;
        FileInputStream fis = null;
        DataOutputStream dos = null;
        try {
            fis = new FileInputStream(mFile);
            HttpURLConnection con = (HttpURLConnection) new URL(mUploadUrl).openConnection();
            mCon = con;
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);

            // Length of the whole multipart body, needed for fixed-length streaming
            long totalLength = 0;
            // Each term mirrors one writeBytes call below: the four header lines, the CRLF after
            // the file data, the closing boundary, and the file itself. They must stay in step,
            // because fixed-length mode rejects a body whose size differs from the announced
            // total.
            totalLength += new StringBuilder("--" + mBoundary + "\r\n").toString().getBytes("UTF-8").length;
            totalLength += new StringBuilder("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n").toString().getBytes("UTF-8").length;
            totalLength += new StringBuilder("Content-Type:application/octet-stream \r\n").toString().getBytes("UTF-8").length;
            totalLength += new StringBuilder("\r\n").toString().getBytes("UTF-8").length;
            totalLength += new StringBuilder("\r\n").toString().getBytes("UTF-8").length;
            totalLength += new StringBuilder("--" + mBoundary + "--\r\n").toString().getBytes("UTF-8").length;
            totalLength += mFile.length();

            sLogger.i("totalLength: " + totalLength);

            con.setFixedLengthStreamingMode(totalLength);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Close");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(60 * 1000);
            con.connect();
            dos = new DataOutputStream(con.getOutputStream());

            dos.writeBytes("--" + mBoundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n");
            dos.writeBytes("Content-Type:application/octet-stream \r\n");
            dos.writeBytes("\r\n");

            // Each chunk is the smaller of what the stream reports as available and 256 KiB.
            bufferSize = Math.min(fis.available(), bufferSize);
            buffer = new byte[bufferSize];
            int length = fis.read(buffer, 0, bufferSize);
            // For an empty file the first read asks for 0 bytes and returns 0. The loop is then
            // skipped and progress jumps straight to 100.
            while (length > 0) {
                if (isCancelled()) {
                    return EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
                }
                dos.write(buffer, 0, bufferSize);
                readBytes += bufferSize;
                // Example: for a 1,000,000-byte file the first 262,144-byte chunk gives 262144 *
                // 100 / 1000000 = 26.
                int progress = (int) (readBytes * 100 / mFile.length());
                publishProgress(progress);
                bufferSize = Math.min(fis.available(), 262144);
                length = fis.read(buffer, 0, bufferSize);
            }
            // Ends the file part; this is the second "\r\n" counted in totalLength.
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + mBoundary + "--\r\n");

            publishProgress(100);
            // Reading the status completes the request and blocks for up to the 60-second read
            // timeout.
            int code = con.getResponseCode();
            String message = con.getResponseMessage();
            sLogger.d("update firmware to camera, http url connection: response code: " + code +
                    ", response message: " + message);
            fis.close();
            dos.flush();
            dos.close();
            disconnect();
            // Catches a cancel that arrived while waiting for the response.
            if (isCancelled()) {
                return EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                sLogger.d("camera upload firmware ok");
                return 0;
            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                sLogger.e("camera upload firmware http error 400");
                if (!TextUtils.isEmpty(message)) {
                    return Integer.parseInt(message);
                }
                return HttpURLConnection.HTTP_BAD_REQUEST;
            } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                sLogger.e("camera upload firmware http error 500");
                if (!TextUtils.isEmpty(message)) {
                    return Integer.parseInt(message);
                }
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            } else {
                sLogger.e("camera upload firmware http error other");
                return EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_ERROR;
            }
        } catch (IOException e) {
            sLogger.e("camera upload firmware io exception");
            e.printStackTrace();
            disconnect();
            return EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_IOEXCEPTION;
        } finally {
            closeQuietly(fis);
            closeQuietly(dos);
        }
    }

    private void disconnect() {
        // Reads the field once into a local, so the null check and the disconnect use the same
        // reference.
        HttpURLConnection con = mCon;
        if (con != null) {
            con.disconnect();
            mCon = null;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
