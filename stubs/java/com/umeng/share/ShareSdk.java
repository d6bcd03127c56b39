// Stand-in for the share SDK (no WeChat app here): keeps the content as the last share, and answers through its
// callback on the main thread.
package com.umeng.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class ShareSdk {
    public static String lastPlatform;
    public static Bitmap lastImage;

    public interface Callback {
        /**
         * @param error null when the content was shared
         */
        void onResult(Throwable error);
    }

    public static void share(Activity activity, String platform, String title, String path, Bitmap image, Callback callback) {
        Throwable error = image == null ? new IllegalArgumentException("no image to share") : null;
        if (error == null) {
            lastPlatform = platform;
            lastImage = image;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(error));
    }
}
