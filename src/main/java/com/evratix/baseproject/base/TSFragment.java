package com.evratix.baseproject.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Toast;

import com.evratix.common.base.BaseFragment;

/**
 * The app's screen part: its messages and the share images it draws.
 */
public abstract class TSFragment<P> extends BaseFragment<P> {

    public void showSnackSuccessMessage(String message) {
        showMessage(message);
    }

    public void showSnackWarningMessage(String message) {
        showMessage(message);
    }

    public void showSnackErrorMessage(String message) {
        showMessage(message);
    }

    public void showSnackLoadingMessage(String message) {
        showMessage(message);
    }

    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The WeChat mini-program card image (5:4) of a feed: its picture cropped to fill the card, with a play mark when
     * the feed is a video.
     *
     * @return null when there is no picture
     */
    public Bitmap getWeChatMiniShareImageForFeed(Bitmap bitmap, String content, Bitmap avatar, String name, String time,
                                                 int imageCount, boolean isVideo) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = width * 4 / 5;
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        float scale = Math.max(1f, (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, matrix, null);
        if (isVideo) {
            float radius = height / 8f;
            Path play = new Path();
            play.moveTo(width / 2f - radius / 2, height / 2f - radius);
            play.lineTo(width / 2f + radius, height / 2f);
            play.lineTo(width / 2f - radius / 2, height / 2f + radius);
            play.close();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xCCFFFFFF);
            canvas.drawPath(play, paint);
        }
        return card;
    }
}
