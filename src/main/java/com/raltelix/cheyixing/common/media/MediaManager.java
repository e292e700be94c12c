/*
 * Loads images into ImageViews through a fixed thread pool. loadImage tags the view with its URL
 * and names the cache file by the MD5 of that URL. On a worker thread, fetch decodes the cached
 * file or downloads the bytes through HttpCaller, and writes the bytes to the file once they
 * decode. The result is posted to the main thread. The isActive check on the view's tag keeps a
 * recycled list row from showing the picture for an earlier URL, and a failed load leaves the view
 * as it was.
 */
package com.raltelix.cheyixing.common.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.media.goal.AbstractMediaFetchingGoal;
import com.raltelix.cheyixing.util.Md5;
import com.raltelix.cheyixing.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 后台线程取图(先读磁盘缓存 media 目录, 没有再下载并写入缓存), 主线程显示.
 */
public class MediaManager {

    private static MediaManager instance;

    /**
     * The pool size limits how many images load at once; further requests wait in the executor's
     * queue.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(Config.HTTP_DOWNLOAD_THREAD_POOL_SIZE);

    /**
     * Bitmaps are delivered on the main looper, because views may only be changed on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MediaManager() {
    }

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * 把url的图片显示到imageView; imageView以url为tag, 取回时它已换了url则不显示
     *
     * @param url           图片的完整地址(HttpCaller.root_url + 路径)
     * @param forceDownload true: 不读缓存, 重新下载
     */
    public void loadImage(Context context, final String url, final ImageView imageView, boolean forceDownload) {
        // Tagging before the task is queued makes any earlier request for this view inactive.
        imageView.setTag(url);
        // The same URL always maps to the same file name, so a second load of that URL reads from
        // disk.
        File file = new File(StorageUtils.getDiskCacheDir(context, Config.CACHE_MEDIA), new Md5().getMD5ofStr(url));
        fetch(url, file, forceDownload, new AbstractMediaFetchingGoal() {
            @Override
            public void onFetched(boolean fetchSucceeded, Object obj) {
                // Checked again on the main thread, because the view may have been rebound to
                // another URL during the download.
                if (fetchSucceeded && isActive()) {
                    imageView.setImageBitmap((Bitmap) obj);
                }
            }

            @Override
            public void onFetchingProgress(int totalContentLengthInBytes, int fetchedContentLengthInBytes) {
            }

            @Override
            public boolean isActive() {
                return url.equals(imageView.getTag());
            }
        });
    }

    private void fetch(final String url, final File file, final boolean forceDownload, final AbstractMediaFetchingGoal goal) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips all work when the view was rebound before the task got a thread.
                if (!goal.isActive()) {
                    return;
                }
                Bitmap bitmap = null;
                // A corrupt or unreadable file decodes to null and falls through to a download.
                if (!forceDownload && file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                if (bitmap == null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("url", url);
                    byte[] bytes = HttpCaller.getInstance().doGetForByteArray(params);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // Only bytes that decode into a bitmap are cached, so a body that is not
                        // an image is never written to disk.
                        if (bitmap != null) {
                            writeCache(file, bytes);
                        }
                    }
                }
                final Bitmap result = bitmap;
                // Posted on failure too, so the goal always hears back; it then receives false and
                // null.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        goal.onFetched(result != null, result);
                    }
                });
            }
        });
    }

    private void writeCache(File file, byte[] bytes) {
        try {
            // Replaces any existing file, which is how forceDownload refreshes the stale copy.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            // 缓存写不进去时, 下次再下载
        }
    }
}
