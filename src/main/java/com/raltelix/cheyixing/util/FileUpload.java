/*
 * Sends one file to a URL as a multipart/form-data POST on a new background thread and reports
 * progress, completion or failure through an OnUploadStateChanged callback. formUploadImage writes
 * the part header, streams the file in buffer-sized chunks, closes the multipart body and reads
 * one line of the server reply. Each event is packed into a map holding the callback, the file and
 * event-specific values. That map is sent as a Message to the shared static mHandler, which
 * unpacks it and calls the matching callback method on the handler's thread rather than the upload
 * thread.
 */
package com.raltelix.cheyixing.util;

import android.os.Handler;
import android.os.Message;

import com.raltelix.cheyixing.common.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FileUpload {

    /** 上传结束 **/
    private static final int UPLOAD_FINISH = 1;

    /** 上传意外停止 **/
    private static final int UPLOAD_LOST = 2;

    /** 上传进度改变 **/
    private static final int UPLOAD_PROGRESS = 3;

    /** 回调参数 **/
    private static final String P_CALLBACK = "callback";

    /** 回调上传的文件参数 **/
    private static final String P_FILE = "file";

    /** 回调结果参数 **/
    private static final String P_RESULT = "result";

    /** 回调的错误参数 **/
    private static final String P_ERROR = "error";

    /** 回调总大小参数 **/
    private static final String P_TOTAL_SIZE = "totalSize";

    /** 回调已上传大小参数 **/
    private static final String P_UPLOADED_SIZE = "uploadedSize";

    /**
     * Shared by every upload. The no-argument constructor binds it to the Looper of the thread
     * that first loads this class, so callbacks run there. Each message's obj must be a map built
     * by formUploadImage with the callback and file present.
     */
    private static Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            final Map<String, Object> p = (Map<String, Object>) msg.obj;
            OnUploadStateChanged callback = (OnUploadStateChanged) p.get(P_CALLBACK);
            File file = (File) p.get(P_FILE);
            // Message codes other than the three constants fall through and are ignored.
            switch (msg.what) {
                case UPLOAD_PROGRESS:
                    // Both sizes are stored as long values, so the Long casts match: the total
                    // comes from photoFile.length() and the uploaded size from the running byte
                    // count.
                    callback.onUploadProgressChanged(file, (Long) p.get(P_TOTAL_SIZE),
                            (Long) p.get(P_UPLOADED_SIZE));
                    break;
                case UPLOAD_FINISH:
                    callback.onUploadFinish(file, (String) p.get(P_RESULT));
                    break;
                case UPLOAD_LOST:
                    callback.onUploadLost(file, (String) p.get(P_ERROR));
                    break;
            }
        }

    };

    /**
     * 上传文件
     * @param photoFile 要上传的文件
     * @param uploadUrl 上传地址
     * @param callback 上传状态回调
     */
    public static void formUploadImage(final File photoFile, final String uploadUrl,
                                       final OnUploadStateChanged callback) {
        // Each call starts its own thread, so several uploads can run at once. They share only
        // mHandler; each has its own param map.
        new Thread() {
            public void run() {
                String end = "\r\n";
                String twoHyphens = "--";
                // The same boundary text is declared in the Content-Type header and used to open
                // and close the single part, so all three uses must stay equal.
                String boundary = "******";
                // Base map copied into every progress message. The finish or error path adds its
                // key to this map directly before sending it.
                final Map<String, Object> param = new HashMap<String, Object>();
                param.put(P_CALLBACK, callback);
                param.put(P_FILE, photoFile);
                HttpURLConnection httpURLConnection = null;
                FileInputStream fis = null;
                try {
                    URL url = new URL(uploadUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
                    dos.writeBytes(twoHyphens + boundary + end);
                    // The filename is the part of the absolute path after the last slash, e.g.
                    // /sdcard/a/photo.jpg gives photo.jpg. No Content-Type is written for the
                    // part, and the blank line that follows ends the part headers.
                    dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                            + photoFile.getAbsolutePath().substring(
                            photoFile.getAbsolutePath().lastIndexOf("/") + 1) + "\"" + end);
                    dos.writeBytes(end);
                    fis = new FileInputStream(photoFile.getAbsolutePath());

                    byte[] buffer = new byte[Config.IO_BUFFER_SIZE];
                    int count = 0;
                    // 已上传大小
                    long uploadedSize = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, count);
                        uploadedSize += count;
                        // A progress message is sent only when the running total is an exact
                        // multiple of five buffers. With a 1024-byte buffer that is at 5120, 10240
                        // and so on, and only while every read has returned a whole buffer; a
                        // short read shifts the total off those multiples.
                        if ((uploadedSize % (buffer.length * 5)) == 0) {
                            Map<String, Object> progress = new HashMap<String, Object>();
                            progress.putAll(param);
                            progress.put(P_TOTAL_SIZE, photoFile.length());
                            progress.put(P_UPLOADED_SIZE, uploadedSize);
                            mHandler.sendMessage(Message
                                    .obtain(mHandler, UPLOAD_PROGRESS, progress));
                        }
                    }
                    // One final progress message always follows the loop, so the callback sees the
                    // full byte count even for files smaller than five buffers, or 0 of 0 for an
                    // empty file.
                    Map<String, Object> progress = new HashMap<String, Object>();
                    progress.putAll(param);
                    progress.put(P_TOTAL_SIZE, photoFile.length());
                    progress.put(P_UPLOADED_SIZE, uploadedSize);
                    mHandler.sendMessage(Message.obtain(mHandler, UPLOAD_PROGRESS, progress));

                    fis.close();
                    System.out.println("file send to server............");
                    // CRLF ends the file data, then --boundary-- closes the multipart body. The
                    // flush pushes it all out before the response is requested.
                    dos.writeBytes(end);
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    dos.flush();

                    // getInputStream completes the request and waits for the reply. Only the first
                    // line of the body becomes the result, or null if the body is empty. An HTTP
                    // error status makes this call throw, which leads to UPLOAD_LOST.
                    InputStream is = httpURLConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String result = br.readLine();
                    dos.close();
                    is.close();
                    param.put(P_RESULT, result);
                    mHandler.sendMessage(Message.obtain(mHandler, UPLOAD_FINISH, param));
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any Throwable, including a malformed URL or a missing file, ends here. The
                    // error text is the throwable's message and may be null.
                    param.put(P_ERROR, t.getMessage());
                    mHandler.sendMessage(Message.obtain(mHandler, UPLOAD_LOST, param));
                } finally {
                    // the file and the connection (with its streams) are closed on failure too
                    try {
                        if (fis != null) fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
            }
        }.start();
    }

    /**
     * 上传状态改变接口.
     * 
     */
    public interface OnUploadStateChanged {
        /**
         * 上传进度改变回调接口.
         * 
         * @param totalSize 需要上传的文件总大小
         * @param uploadedSize 已经上传的文件大小
         */
        void onUploadProgressChanged(File upload, long totalSize, long uploadedSize);

        /**
         * 上传结束回调接口.
         * 
         * @param result 上传结束后服务器返回的结果
         */
        void onUploadFinish(File upload, String result);

        /**
         * 上传中断回调接口.
         * @param error 上传中断的原因
         */
        void onUploadLost(File upload, String error);
    }
}
