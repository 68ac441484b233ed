/*
 * Detects screenshots by watching the media store's external images table through a single shared
 * instance. register installs one content observer, replacing any earlier one, and unregister
 * removes it. On each change the observer reads the newest matching image path. It calls the
 * listener only when the lowercased path contains one of the keywords. Callbacks, including the
 * query, run on the main looper's thread.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new pictures whose path looks like a screenshot and reports each.
 */
public class ScreenShot {

    /**
     * Matched as plain substrings of the lowercased path, so a folder name alone is enough.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};
    private static final ScreenShot INSTANCE = new ScreenShot();
    private Context context;
    private ContentObserver observer;

    public interface CallbackListener {
        void onShot(String imagePath);
    }

    public static ScreenShot getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, final CallbackListener listener) {
        unregister();
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestPath(uri);
                if (path != null && isScreenshot(path)) {
                    listener.onShot(path);
                }
            }
        };
        // Descendants are included so that changes to single image URIs under the table also fire.
        this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public synchronized void unregister() {
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        // The context stays set so a later unregister after register still works.
        observer = null;
    }

    private String latestPath(Uri uri) {
        // A null change URI falls back to the whole table. Sorting by DATE_ADDED descending makes
        // the first row the newest image. For an item URI the single row is that image.
        Uri target = uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri;
        try (Cursor cursor = context.getContentResolver().query(target, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // no media store access
        }
        return null;
    }

    static boolean isScreenshot(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
