/*
 * Holds what a share sends; the share calls read its title, path and bitmap.
 */
package com.evratix.baseproject.share;

import android.graphics.Bitmap;

public class ShareContent {
    public int type;
    public Bitmap bitmap;
    public String title;
    public String content;
    public String path;
    public Bitmap catLogoBitmap;
    public byte[] bytes;
}
