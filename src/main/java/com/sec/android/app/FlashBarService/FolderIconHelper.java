/*
 * Composes a folder preview bitmap by drawing up to four scaled, shadowed app icons at layout
 * positions read from dimension resources. initFolderResources must run first: it caches the
 * alignment marker values and selects (building once) the AppIconData for the current orientation,
 * which every drawing method reads through sCurrentAppIconData. The create methods then point the
 * shared canvas at a new bitmap, and drawIcons paints the icons back to front, darkening each
 * deeper icon. The canvas and paint are static and reused by every call, so each call rebinds the
 * canvas before drawing.
 */
package com.sec.android.app.FlashBarService;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.samsung.samm.spenscrap.ClipImageLibrary;

import java.util.List;

public class FolderIconHelper {
    /**
     * Integer.MIN_VALUE means the alignment markers have not been read yet; initFolderResources
     * loads both the first time it runs.
     */
    private static int CENTER_ALIGN_VAL = Integer.MIN_VALUE;
    private static int RIGHT_ALIGN_VAL = Integer.MIN_VALUE;
    private static Resources mResources = null;
    /**
     * Shared by every call; whichever method last called setBitmap decides where drawing lands.
     */
    private static final Canvas FOLDER_ICON_CANVAS = new Canvas();
    private static final Paint FOLDER_ICON_PAINT = new Paint();
    private static float[] mTmpCord = new float[2];
    /**
     * Null until initFolderResources runs, so calling a create method earlier throws a
     * NullPointerException.
     */
    private static AppIconData sCurrentAppIconData, sPortAppIconData, sLandAppIconData;
    private static boolean DEBUG = false;
    private static int[] sDebugColors = new int[] { 0xFFFFFFFF, 0xFF0000FF,
        0xFFFF0000, 0xFFFF00FF };
    static {
        // Antialiasing and bitmap filtering smooth the icons when they are scaled down.
        FOLDER_ICON_PAINT.setAntiAlias(true);
        FOLDER_ICON_PAINT.setFilterBitmap(true);
        FOLDER_ICON_PAINT.setDither(false);
    }

    /**
     * Shorthand for the three-argument form with no hidden item.
     */
    static Bitmap createFolderIconNoPlate(Bitmap bitmap, List<Bitmap> list) {
        return createFolderIconNoPlate(bitmap, list, null);
    }

    /**
     * Returns a bitmap sized like OPEN_FOLDER_BITMAP holding the icons from list. The bitmap
     * argument supplies only the pixel config. An empty list gives a blank bitmap.
     */
    static Bitmap createFolderIconNoPlate(Bitmap bitmap, List<Bitmap> list,
            Bitmap hiddenItem) {
        Bitmap result = Bitmap.createBitmap(
                sCurrentAppIconData.OPEN_FOLDER_BITMAP.getWidth(),
                sCurrentAppIconData.OPEN_FOLDER_BITMAP.getHeight(),
                bitmap.getConfig());
        int size = list.size();
        Canvas canvas = FOLDER_ICON_CANVAS;
        // drawIcons draws on FOLDER_ICON_CANVAS, so binding it here makes the icons land in
        // result.
        canvas.setBitmap(result);

        Bitmap highlightedFolderIcon = null;
        Bitmap normalFolderIcon = null;

        if(hiddenItem != null){
            highlightedFolderIcon = hiddenItem;
            normalFolderIcon = sCurrentAppIconData.EMPTY_BITMAP;      
        }
        drawIcons(list, size);
        return result;
    }

    /**
     * Draws the icon layer from createFolderIconNoPlate onto a second bitmap of the same size and
     * config.
     */
    static Bitmap createFolderIconWithPlate(Bitmap bitmap, List<Bitmap> list) {
        int liveFolderCount = list.size();

        Bitmap result = Bitmap.createBitmap(
                sCurrentAppIconData.OPEN_FOLDER_BITMAP.getWidth(),
                sCurrentAppIconData.OPEN_FOLDER_BITMAP.getHeight(),
                bitmap.getConfig());
        FOLDER_ICON_CANVAS.setBitmap(result);
        Bitmap miniIcons = createFolderIconNoPlate(bitmap, list);
        // The nested call rebinds the shared canvas to its own bitmap, so it must be bound back to
        // result before the copy.
        FOLDER_ICON_CANVAS.setBitmap(result);
        FOLDER_ICON_CANVAS.drawBitmap(miniIcons, 0f, 0f, FOLDER_ICON_PAINT);
        return result;
    }

    private static void drawIcons(List<Bitmap> folderItem, int liveFolderCount) {
        // Nothing is drawn for an empty folder.
        if (liveFolderCount == 0)
            return;

        int len = liveFolderCount;
        // No more than four icons are drawn. For example, a size of 6 draws only items 0 to 3.
        if (liveFolderCount > 4) {
            len = 4;
        }
        // Selects the layout for this icon count. Because len is capped at 4, only rows 0 to 3 of
        // mIconPositions are read here.
        int configIndex = len - 1;

        if (DEBUG) {
            FOLDER_ICON_PAINT.setColor(0x4400FF00);
            FOLDER_ICON_CANVAS.drawRect(sCurrentAppIconData.FOLDER_ICON_RECT, FOLDER_ICON_PAINT);
        }

        // Runs from the last icon to the first, so item 0 is drawn last and sits on top.
        for (int index = len - 1; index >= 0; --index) {
            float[] cord = sCurrentAppIconData.mIconPositions[configIndex][index];
            FOLDER_ICON_CANVAS.save();
            FOLDER_ICON_CANVAS.translate(cord[0], cord[1]);

            FOLDER_ICON_CANVAS.scale(sCurrentAppIconData.APP_ICON_SCALE_FACTOR, sCurrentAppIconData.APP_ICON_SCALE_FACTOR);
            // Deeper icons are darker. Index 3 gets 0.3 and index 0 gets 0. Because the loop ends
            // at 0, the shared paint is left with a filter that does not darken.
            setDarkenPaintMultiplier(0.1f * index);

            if (DEBUG) {
                FOLDER_ICON_PAINT.setColor(sDebugColors[index]);
                FOLDER_ICON_CANVAS.drawRect(0, 0, sCurrentAppIconData.APP_ICON_SIZE, sCurrentAppIconData.APP_ICON_SIZE,
                        FOLDER_ICON_PAINT);
            }

            // Each icon is shadowed, then rescaled to APP_ICON_SIZE square. The canvas scale then
            // shrinks it by APP_ICON_SCALE_FACTOR at the translated position.
            FOLDER_ICON_CANVAS.drawBitmap(Bitmap.createScaledBitmap(
                            ClipImageLibrary.makeImageShadow(
                                    folderItem.get(index),
                                    3, 0, 5), sCurrentAppIconData.APP_ICON_SIZE, sCurrentAppIconData.APP_ICON_SIZE,
                            true), 0, 0, FOLDER_ICON_PAINT);
            // Undoes this icon's translate and scale so the next icon starts from the
            // untransformed canvas.
            FOLDER_ICON_CANVAS.restore();
        }
    }

    private static void setDarkenPaintMultiplier(float multiplier) {
        setDarkenPaintMultiplier(multiplier, FOLDER_ICON_PAINT);
    }

    /**
     * Replaces any earlier color filter on the paint.
     */
    private static void setDarkenPaintMultiplier(float multiplier, Paint paint) {
        ColorFilter darkenFilter = createDarkenColorFilter(multiplier);
        paint.setColorFilter(darkenFilter);
    }

    /**
     * Builds a filter that multiplies R, G and B by (1 - multiplier) and leaves alpha alone. For
     * example, 0.2 gives 255 - 51 = 204, which scales each channel to about 80%.
     */
    private static ColorFilter createDarkenColorFilter(float multiplier) {
        // The multiplier is clamped to 0..1 first, so the channel value stays between 0 and 255.
        int color = (int) (255 * Math.min(1f, Math.max(0f, multiplier)));
        color = 255 - color;
        color = Color.argb(255, color, color, color);

        // Adding 0 means the filter only scales colors and never brightens them.
        return new LightingColorFilter(color, 0x00000000);
    }

    /**
     * Must be called before any create method, and again whenever the orientation may have
     * changed, so the matching layout becomes current.
     */
    public static void initFolderResources(Resources resources) {
        mResources = resources;
        // The markers must be loaded before any AppIconData is built, because resolveValue
        // compares coordinates against them.
        if (CENTER_ALIGN_VAL == Integer.MIN_VALUE) {
            CENTER_ALIGN_VAL = resources.getDimensionPixelSize(R.dimen.c_align);
            RIGHT_ALIGN_VAL = resources.getDimensionPixelSize(R.dimen.r_align);
        }
        
        // Each orientation's data is built once, from the resources given on the first call in
        // that orientation, and reused after that.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(sPortAppIconData == null){
                sPortAppIconData = new AppIconData(resources);
            }
            sCurrentAppIconData = sPortAppIconData;
        }else{
            if(sLandAppIconData == null){
                sLandAppIconData = new AppIconData(resources);
            }
            sCurrentAppIconData = sLandAppIconData;
        }
    }

    /**
     * Holds the sizes, scale and per-count icon positions for one orientation. The constructor
     * fills the fields in an order that resolveValue depends on.
     */
    private static class AppIconData {
        public Bitmap OPEN_FOLDER_BITMAP;
        public Bitmap OPEN_FOLDER_BITMAP_HIGHLIGHT;
        public Bitmap NORMAL_FOLDER_BITMAP;
        public Bitmap EMPTY_BITMAP;
        /**
         * Sized from the folder bitmap, and used as the width for resolving alignment.
         */
        private Rect FOLDER_ICON_RECT = new Rect();
        public float APP_ICON_SCALE_FACTOR;
        public int APP_ICON_SIZE;
        /**
         * Indexed as [icon count - 1][icon index] to give {x, y}, the top-left translation for
         * that icon.
         */
        public float[][][] mIconPositions;
        /**
         * Float.MIN_VALUE marks a value not yet computed. resolveValue fills it the first time it
         * is needed.
         */
        private float APP_ICON_CALIGN = Float.MIN_VALUE;
        private float APP_ICON_RALIGN = Float.MIN_VALUE;
        
        /**
         * FOLDER_ICON_RECT, the scale factor and the icon size must all be set before
         * getAppIconPositions runs, because alignment markers are resolved from them.
         */
        public AppIconData(Resources resources) {
           BitmapDrawable bd = (BitmapDrawable)resources.getDrawable(R.drawable.ic_contacts);
           OPEN_FOLDER_BITMAP = bd.getBitmap();               
           bd = (BitmapDrawable)resources.getDrawable(R.drawable.ic_contacts);
           OPEN_FOLDER_BITMAP_HIGHLIGHT = bd.getBitmap();               
           bd = (BitmapDrawable)resources.getDrawable(R.drawable.ic_contacts);
           NORMAL_FOLDER_BITMAP = bd.getBitmap();           
           EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
           
           // The width comes from OPEN_FOLDER_BITMAP and the height from NORMAL_FOLDER_BITMAP.
           FOLDER_ICON_RECT.set( 0, 0, OPEN_FOLDER_BITMAP.getWidth(),
                   NORMAL_FOLDER_BITMAP.getHeight());
           APP_ICON_SCALE_FACTOR =  resources.getFraction(R.fraction.app_icon_scale, 1, 1);
           APP_ICON_SIZE = resources.getDimensionPixelSize(R.dimen.app_icon_size);
           mIconPositions = getAppIconPositions(resources);
        }
        
        /**
         * Each coordinate is a dimension in pixels. A value equal to an alignment marker is
         * replaced by a computed offset.
         */
        public float[][][] getAppIconPositions(Resources mResources) {
            // top left x, y
            float c1p1x = getIconCordFromRes(mResources, R.dimen.c1p1x);
            float c1p1y = getIconCordFromRes(mResources, R.dimen.c1p1y);

            float c2p1x = getIconCordFromRes(mResources, R.dimen.c2p1x);
            float c2p1y = getIconCordFromRes(mResources, R.dimen.c2p1y);
            float c2p2x = getIconCordFromRes(mResources, R.dimen.c2p2x);
            float c2p2y = getIconCordFromRes(mResources, R.dimen.c2p2y);

            float c3p1x = getIconCordFromRes(mResources, R.dimen.c3p1x);
            float c3p1y = getIconCordFromRes(mResources, R.dimen.c3p1y);
            float c3p2x = getIconCordFromRes(mResources, R.dimen.c3p2x);
            float c3p2y = getIconCordFromRes(mResources, R.dimen.c3p2y);
            float c3p3x = getIconCordFromRes(mResources, R.dimen.c3p3x);
            float c3p3y = getIconCordFromRes(mResources, R.dimen.c3p3y);

            float c4p1x = getIconCordFromRes(mResources, R.dimen.c4p1x);
            float c4p1y = getIconCordFromRes(mResources, R.dimen.c4p1y);
            float c4p2x = getIconCordFromRes(mResources, R.dimen.c4p2x);
            float c4p2y = getIconCordFromRes(mResources, R.dimen.c4p2y);
            float c4p3x = getIconCordFromRes(mResources, R.dimen.c4p3x);
            float c4p3y = getIconCordFromRes(mResources, R.dimen.c4p3y);
            float c4p4x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c4p4y = getIconCordFromRes(mResources, R.dimen.c4p4y);

            // The layouts for five, six and seven icons reuse the four-icon dimensions.
            float c5p1x = getIconCordFromRes(mResources, R.dimen.c4p1x);
            float c5p1y = getIconCordFromRes(mResources, R.dimen.c4p1y);
            float c5p2x = getIconCordFromRes(mResources, R.dimen.c4p2x);
            float c5p2y = getIconCordFromRes(mResources, R.dimen.c4p2y);
            float c5p3x = getIconCordFromRes(mResources, R.dimen.c4p3x);
            float c5p3y = getIconCordFromRes(mResources, R.dimen.c4p3y);
            float c5p4x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c5p4y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c5p5x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c5p5y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            
            float c6p1x = getIconCordFromRes(mResources, R.dimen.c4p1x);
            float c6p1y = getIconCordFromRes(mResources, R.dimen.c4p1y);
            float c6p2x = getIconCordFromRes(mResources, R.dimen.c4p2x);
            float c6p2y = getIconCordFromRes(mResources, R.dimen.c4p2y);
            float c6p3x = getIconCordFromRes(mResources, R.dimen.c4p3x);
            float c6p3y = getIconCordFromRes(mResources, R.dimen.c4p3y);
            float c6p4x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c6p4y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c6p5x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c6p5y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c6p6x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c6p6y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            
            float c7p1x = getIconCordFromRes(mResources, R.dimen.c4p1x);
            float c7p1y = getIconCordFromRes(mResources, R.dimen.c4p1y);
            float c7p2x = getIconCordFromRes(mResources, R.dimen.c4p2x);
            float c7p2y = getIconCordFromRes(mResources, R.dimen.c4p2y);
            float c7p3x = getIconCordFromRes(mResources, R.dimen.c4p3x);
            float c7p3y = getIconCordFromRes(mResources, R.dimen.c4p3y);
            float c7p4x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c7p4y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c7p5x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c7p5y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c7p6x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c7p6y = getIconCordFromRes(mResources, R.dimen.c4p4y);
            float c7p7x = getIconCordFromRes(mResources, R.dimen.c4p4x);
            float c7p7y = getIconCordFromRes(mResources, R.dimen.c4p4y);

            // Row k holds k + 1 positions.
            float[][][] config = new float[7][][];
            config[0] = new float[][] { { c1p1x, c1p1y } };

            config[1] = new float[][] { { c2p1x, c2p1y }, { c2p2x, c2p2y } };

            config[2] = new float[][] { { c3p1x, c3p1y }, { c3p2x, c3p2y },
                    { c3p3x, c3p3y } };
            config[3] = new float[][] { { c4p1x, c4p1y }, { c4p2x, c4p2y },
                    { c4p3x, c4p3y }, { c4p4x, c4p4y } };
            config[4] = new float[][] { { c5p1x, c5p1y }, { c5p2x, c5p2y },
                    { c5p3x, c5p3y }, { c5p4x, c5p4y }, { c5p5x, c5p5y } };
            
            config[5] = new float[][] { { c6p1x, c6p1y }, { c6p2x, c6p2y },
                        { c6p3x, c6p3y }, { c6p4x, c6p4y }, { c6p5x, c6p5y },
                        { c6p6x, c6p6y } };
            
            config[6] = new float[][] { { c7p1x, c7p1y }, { c7p2x, c7p2y },
                        { c7p3x, c7p3y }, { c7p4x, c7p4y }, { c7p5x, c7p5y },
                        { c7p6x, c7p6y }, { c7p7x, c7p7y } };
            
            return config;
        }
        
        /**
         * The dimension is rounded to whole pixels by getDimensionPixelSize before the marker
         * comparison, so it can match the integer markers exactly.
         */
        private float getIconCordFromRes(Resources resources, int resId) {
            float val = resources.getDimensionPixelSize(resId);
            return resolveValue(val);

        }

        /**
         * Turns a marker into an offset that places a scaled icon within the folder width. For
         * example, width 100, icon size 48 and scale 0.5 give a scaled icon 24 wide. Center gives
         * (100 - 24) / 2 = 38, and right gives 76. Any other value is returned unchanged.
         */
        private float resolveValue(float val) {
            // The center check comes first, so if both markers hold the same value it is treated
            // as center.
            if (val == CENTER_ALIGN_VAL) {
                if (APP_ICON_CALIGN == Float.MIN_VALUE) {
                    APP_ICON_CALIGN = (FOLDER_ICON_RECT.width() - (APP_ICON_SIZE * APP_ICON_SCALE_FACTOR)) / 2;
                }
                val = APP_ICON_CALIGN;
            } else if (val == RIGHT_ALIGN_VAL) {
                // The right-aligned offset puts the scaled icon's right edge on the folder's right
                // edge.
                if (APP_ICON_RALIGN == Float.MIN_VALUE) {
                    APP_ICON_RALIGN = FOLDER_ICON_RECT.width() - (APP_ICON_SIZE * APP_ICON_SCALE_FACTOR);
                }
                val = APP_ICON_RALIGN;
            }
            return val;
        }
    }
}
