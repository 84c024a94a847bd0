/*
 * Stand-in for the device maker's native effect library bridge, whose native library can't be
 * had. The shadow is drawn in Java: the source's alpha, blurred by blurWidth and tinted with
 * (red, green, blue), is painted at (offsetX, offsetY), and the source is drawn over it. Both are
 * placed so that the whole shadow fits in the destination bitmap.
 */
package com.samsung.samm.spenscrap.effectlibrary;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

final class SmartClipEffectEngineJNI {
    private static String sModel;

    private SmartClipEffectEngineJNI() {
    }

    static void makeImageShadow(Bitmap src, Bitmap dst, int blurWidth, int offsetX, int offsetY,
            int red, int green, int blue) {
        // The image sits where the grown shadow rectangle starts, as ClipImageLibrary sizes it.
        float imageX = Math.max(0, blurWidth - offsetX);
        float imageY = Math.max(0, blurWidth - offsetY);
        Canvas canvas = new Canvas(dst);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(Color.rgb(red, green, blue));
        shadow.setMaskFilter(new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(src.extractAlpha(), imageX + offsetX, imageY + offsetY, shadow);
        canvas.drawBitmap(src, imageX, imageY, null);
    }

    static void setCheckSupportingModel(char[] model, int length) {
        sModel = new String(model, 0, length);
    }
}
