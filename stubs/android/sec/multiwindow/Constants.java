/*
 * Stand-in for the device maker's framework: multi-window constants (window-mode bit flags and the
 * intent extra that carries a window mode).
 */
package android.sec.multiwindow;

public class Constants {
    /** Window-mode bits: the mode in the high byte, options in the middle, the split zone in the low bits. */
    public static class WindowManagerPolicy {
        public static final int WINDOW_MODE_MASK = 0xFF000000;
        public static final int WINDOW_MODE_NORMAL = 0x01000000;
        public static final int WINDOW_MODE_FREESTYLE = 0x02000000;

        public static final int WINDOW_MODE_OPTION_COMMON_RESIZE = 0x00100000;
        public static final int WINDOW_MODE_OPTION_COMMON_NO_CONTROLBAR = 0x00200000;

        /** Split zones, the same values as MultiWindowStyle zones: A is the first half, B the second. */
        public static final int WINDOW_MODE_OPTION_SPLIT_ZONE_MASK = 0x0000000F;
        public static final int WINDOW_MODE_OPTION_SPLIT_ZONE_UNKNOWN = 0x00000000;
        public static final int WINDOW_MODE_OPTION_SPLIT_ZONE_A = 0x00000003;
        public static final int WINDOW_MODE_OPTION_SPLIT_ZONE_B = 0x0000000C;
    }

    public static class Intent {
        /** int extra: the window mode (WindowManagerPolicy bits) to launch the activity in. */
        public static final String EXTRA_WINDOW_MODE = "android.sec.multiwindow.extra.WINDOW_MODE";
    }
}
