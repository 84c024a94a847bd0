/*
 * Builds a new bitmap large enough for an image plus its offset, spread shadow, and asks the
 * native effect engine to render a grey shadow into it. When the engine declines, only the image
 * is copied in, at the same place the shadow layout gives it.
 */
package com.samsung.samm.spenscrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.samsung.samm.spenscrap.effectlibrary.SmartClipEffectEngine;

public class ClipImageLibrary {
    static public Bitmap makeImageShadow(Bitmap srcImage, int shadowLayer, int shadowX, int shadowY) {
        Bitmap ret = null;

        if (srcImage == null) {
            return null;
        }

        int imageWidth = srcImage.getWidth();
        int imageHeight = srcImage.getHeight();

        Rect viewRect = new Rect(0, 0, imageWidth, imageHeight);

        // Example: a 100x50 image, shadowLayer 5, shadowX 10, shadowY -3 gives (10,-3,110,47),
        // grown to (5,-8,115,52), then unioned with (0,0,100,50) to (0,-8,115,52), a 115x60
        // bitmap.
        Rect shadowRect = new Rect(shadowX, shadowY, imageWidth+shadowX, imageHeight+shadowY);
        shadowRect.top -= shadowLayer;
        shadowRect.bottom += shadowLayer;
        shadowRect.left -= shadowLayer;
        shadowRect.right += shadowLayer;

        shadowRect.union(viewRect);
        ret = Bitmap.createBitmap( shadowRect.width(),  shadowRect.height(), Bitmap.Config.ARGB_8888);

        if (!SmartClipEffectEngine.makeImageShadow(srcImage, ret, shadowLayer, shadowX, shadowY, 100, 100, 100)) {
            // Shifting by the union's negated origin keeps room for a shadow above or left of the
            // image; in the example the image lands at (0,8).
            new Canvas(ret).drawBitmap(srcImage, -shadowRect.left, -shadowRect.top, null);
        }
        return ret;
    }
}
