/*
 * Gates a native shadow renderer on the device identity. Each makeImageShadow call first runs
 * setCheckSupportingModel, which builds a format string from Build fields and passes it to the JNI
 * layer. It then checks the arguments and calls the native renderer.
 */
package com.samsung.samm.spenscrap.effectlibrary;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

public class SmartClipEffectEngine {
    public static boolean makeImageShadow( Bitmap srcBitmap,
                                    Bitmap shadowBitmap,
                                    int blurWidth,
                                    int offsetX, int offsetY,
                                    int red, int green, int blue)
    {
        boolean ret = false;

        // The device check runs before the argument checks on every call. blurWidth must be
        // positive and each colour channel must lie in 0..255, or nothing is rendered.
        if (setCheckSupportingModel() == false
                || srcBitmap == null
                || shadowBitmap == null
                || blurWidth <=0
                || red < 0 || green < 0 || blue < 0
                || red > 255 || green > 255 || blue > 255
                ) {
            return false;
        }

        // The native call returns no status here, so true means only that it was reached.
        SmartClipEffectEngineJNI.makeImageShadow(srcBitmap, shadowBitmap, blurWidth, offsetX, offsetY, red, green, blue);
        ret = true;

        return ret;
    }

    /**
     * Returns true only when getDeviceFormat yields a string; its chars and length go to the
     * native layer.
     */
    @SuppressWarnings("unused")
    public static boolean setCheckSupportingModel() {
        boolean ret = false;
        String model = getDeviceFormat();

        if (model != null) {
            char[] curForm = null;
            curForm = model.toCharArray();
            if (curForm != null) {
                SmartClipEffectEngineJNI.setCheckSupportingModel(curForm, curForm.length);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the format string for either of two model names, or when the brand or manufacturer
     * matches. Otherwise it logs the device fields and returns null, which makes
     * setCheckSupportingModel return false.
     */
    private static String getDeviceFormat() {
        String curFormat = null;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;

        if ((Build.MODEL.compareToIgnoreCase("google_sdk") == 0)
                    || (Build.MODEL.compareToIgnoreCase("sdk") == 0 )) {
            curFormat = "SAMSUNG_SAMMFORMAT";
        }  else {
            if (brand != null && manufacturer != null) {
                // Either field matching, ignoring case, is enough.
                if ((brand.compareToIgnoreCase("Samsung") == 0) || (manufacturer.compareToIgnoreCase("Samsung") == 0)) {
                    curFormat = "SAMSUNG_SAMMFORMAT";
                } else {
                    Log.e("SmartClipEffectEngine", "Device(" + device + "), Model(" + model + "), Brand(" + brand + "), Manufacturer(" + manufacturer +  ") is not a Saumsung device.");
                }
            } else {
                Log.e("SmartClipEffectEngine", "Unknown Brand/Manufacturer Device");
            }
        }
        return curFormat;
    }
}
