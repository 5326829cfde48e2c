/*
 * Detects new screenshots and screen recordings by watching the external image and video
 * MediaStore collections, then calls the JS callbacks held in UtilModule. A notification from
 * either observer reaches change, which waits one second, queries the newest row of the matching
 * collection on the main thread and hands it to processCursor. processCursor compares the row's
 * path to KEYWORDS and its DATE_ADDED to the last reported time, so a row fires the keyword path
 * at most once. All state is static and shared by both listener instances, and nothing is queried
 * until register has set contentResolver.
 */
package com.hl.systemutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;

public class CaptureScreenUtils implements UriObserver.UriChangeListener {
    private static Context context;

    private static ContentResolver contentResolver;

    /**
     * Lower-case substrings looked for in the lowered file path of the newest row; one match is
     * enough, and both loops stop at the first match.
     */
    private static final String[] KEYWORDS = {
            "screenshot",
            "screenshots",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "screenrecorder",
            "截"
    };

    /**
     * Set by register and cleared only by unregister; while it is set, further register calls
     * return without touching the observers or the times.
     */
    private static boolean isRegister;

    /**
     * Newest DATE_ADDED already reported. MediaStore stores this value in seconds. register sets it
     * to the second before registering, so only rows added since then fire.
     */
    private static long screenTime = 0;

    /** The same for screen recordings. */
    private static long recordTime = 0;

    /**
     * Uri of the last notification accepted by change; a notification equal to it is dropped, so
     * repeats of one Uri queue a single delayed query until a different Uri arrives.
     */
    private static Uri lastProcessedUri = null;
    private static final long debounceTime = 1000; // 1秒的防抖时间
    /**
     * Main-looper handler, so the delayed query and the screenshot callback both run on the main
     * thread.
     */
    private static Handler mainHandler = null;

    private static UriObserver videoObserver;

    private static UriObserver imageObserver;

    static {
        // The observers get a Handler on this background thread, while the work they trigger is
        // posted to mainHandler.
        HandlerThread handlerThread = new HandlerThread("uriobserver");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        videoObserver = new UriObserver(handler);
        // Each observer has its own listener instance, but because every field is static, both
        // share the same times, resolver and last Uri.
        videoObserver.setOnUriChangeListener(new CaptureScreenUtils());

        imageObserver = new UriObserver(handler);
        imageObserver.setOnUriChangeListener(new CaptureScreenUtils());
    }


    @Override
    public void change(boolean selfChange, final Uri uri) {
        // 如果与上一次处理的 Uri 相同，则直接返回，避免重复执行
        if (uri.equals(lastProcessedUri)) {
            return;
        }
        lastProcessedUri = uri;
        // 使用 Handler 延迟执行，实现防抖
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The notifying Uri picks the collection: a path such as /external/video/media/42
                // contains "video" and selects the video table, and a path holding neither word is
                // ignored.
                String path = uri.getPath() != null ? uri.getPath().toLowerCase() : "";

                boolean isVideo = path.contains("video");
                boolean isImages = path.contains("images");

                if (!isVideo && !isImages) return;

                // Null before register and after unregister, in which case the delayed task does
                // nothing.
                if (contentResolver != null) {
                    String[] columns;
                    if (isVideo) {
                        columns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
                    } else {
                        columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                    }
                    // The whole external collection is queried rather than the notifying Uri,
                    // newest first, so the first row is the most recent file.
                    String orderBy = (isVideo ? MediaStore.Video.Media.DATE_ADDED : MediaStore.Images.Media.DATE_ADDED) + " DESC";

                    // 查询完成后自动关闭游标
                    try (Cursor cursor = contentResolver.query(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns,
                            null,
                            null,
                            orderBy)) {
                        if (cursor != null) {
                            processCursor(cursor, uri, isVideo);
                        }
                    }
                }
            }
        }, debounceTime);
    }

    /**
     * Looks only at the first row, the newest by DATE_ADDED. The Video column constants also work
     * for image cursors because both resolve to the same shared MediaColumns names.
     */
    private void processCursor(Cursor cursor, Uri uri, boolean isVideo) {
        if (cursor.moveToFirst()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int dateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            String data = cursor.getString(dataIndex).toLowerCase();
            long dateAdded = cursor.getLong(dateIndex);
            Log.e("CaptureScreenUtils", "type=====" + (isVideo ? "video" : "image") + ",  data=====" + data + ",  uri=====" + uri);
            Log.e("CaptureScreenUtils", "dateAdd=====" + dateAdded + ",  uri=====" + uri + ",  当前时间：" + System.currentTimeMillis());
            // The newest video row counts as a recording by the screenshot rule below: a keyword in
            // its path and a row newer than recordTime. Returning here also skips the Meizu block
            // below.
            if (isVideo && UtilModule.screenRecordCallBack != null && isNewRecording(data, dateAdded)) { // 屏幕录制
                UtilModule.screenRecordCallBack.invokeAndKeepAlive("");
                LogUtils.e("screenRecordCallBack");
                return;
            }
            // Also reached for video rows that did not count as recordings; a keyword match there
            // still advances screenTime, but the posted task calls nothing because isVideo is
            // true. Example: register sets screenTime to 4999, and an image at
            // .../screenshots/a.png added at 5003 fires the callback and sets screenTime to 5003,
            // so querying the same row again fires nothing.
            for (String keyword : KEYWORDS) {
                if (data.contains(keyword) && dateAdded > screenTime) {
                    screenTime = dateAdded;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 当且为截屏并且截屏回调存在时，才调用
                            if (!isVideo && UtilModule.screenShotCallBack != null) {
                                UtilModule.screenShotCallBack.invokeAndKeepAlive("");
                                LogUtils.e("screenShotCallBack");
                            }
                        }
                    });
                    break;
                }
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        // On Meizu devices this runs for every processed change, even an empty cursor, and fires
        // the callbacks from the notifying Uri's path alone, without the keyword or time checks.
        if (RomUtils.isMeizu()) {
            String path = uri.getPath() != null ? uri.getPath() : "";
            if (path.contains("/external/images/media")) {
                if (UtilModule.screenShotCallBack != null) {
                    UtilModule.screenShotCallBack.invokeAndKeepAlive("");
                    LogUtils.e("screenShotCallBack");
                }
            }
            if (path.toLowerCase().contains("video")) {
                if (UtilModule.screenRecordCallBack != null) {
                    UtilModule.screenRecordCallBack.invokeAndKeepAlive("");
                    LogUtils.e("screenRecordCallBack");
                }
            }
        }
    }


    /**
     * On the first keyword match, advances recordTime to the row's DATE_ADDED, so a later query
     * that returns the same row gives false.
     */
    private static boolean isNewRecording(String data, long dateAdded) {
        for (String keyword : KEYWORDS) {
            if (data.contains(keyword) && dateAdded > recordTime) {
                recordTime = dateAdded;
                return true;
            }
        }
        return false;
    }


    /**
     * Only the first call takes effect, and its context supplies the resolver. Both times start
     * one second before now, in seconds: at 5,000,500 ms they become 5000 - 1 = 4999, so a row
     * stamped in the current second still counts. Observers are registered with descendants
     * enabled, so changes to single item Uris are also reported.
     */
    public static void register(Context context){
        if (isRegister) {
            LogUtils.e("has register");
            return;
        }
        isRegister = true;
        screenTime = recordTime = System.currentTimeMillis() / 1000 - 1;
        CaptureScreenUtils.context = context;
        contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        }

    }


    /**
     * Removes both observers and clears the resolver and the flag, so the next register starts
     * again with fresh times.
     */
    public static void unregister() {
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(videoObserver);
            contentResolver.unregisterContentObserver(imageObserver);
        }
        contentResolver = null;
        context = null;
        isRegister = false;
    }

    /**
     * Removes only the video observer and leaves isRegister set, so register will not add it back
     * until unregister has run.
     */
    public static void unregisterVideo() {
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(videoObserver);
        }
    }

    /**
     * Removes only the image observer; as with unregisterVideo, isRegister stays set.
     */
    public static void unregisterCapture() {
        if (contentResolver != null) {
            contentResolver.unregisterContentObserver(imageObserver);
        }
    }

}
