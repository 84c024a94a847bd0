/*
 * Stand-in for the device maker's framework class android.app.SallyService (a Service that owns
 * windows), which no served package holds. Its windows are real PhoneWindows added through the
 * WindowManager; the maker's private window types are shown as Android 15 overlays. Its statics
 * stand in for two maker additions to standard classes: the activity manager's per-process
 * foreground call and the display's layer screenshot, drawn from the windows added here.
 */
package android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManagerGlobal;
import android.os.IBinder;
import android.os.RemoteException;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.wfd.WfdManager;
import com.samsung.android.smartclip.SpenGestureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SallyService extends Service {
    /** The pen service of this process, answered for "spengestureservice". */
    private static final SpenGestureManager sSpenGestureManager = new SpenGestureManager();
    /** Every window added through a SallyService, in the order added (bottom to top). */
    private static final List<Window> sWindows = new ArrayList<>();
    /** Foreground tokens and the pid each one keeps in the foreground. */
    private static final Map<IBinder, Integer> sForegroundTokens = new HashMap<>();
    /** The process (Application) those tokens belong to: a new process starts with none. */
    private static Object sForegroundOwner;

    protected Context mContext;
    protected WindowManager mWindowManager;
    private Window mWindow;
    private final List<Window> mOwnWindows = new ArrayList<>();

    public SallyService() {
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /** Takes down the windows of this service that are still shown. */
    @Override
    public void onDestroy() {
        for (Window window : new ArrayList<>(mOwnWindows)) {
            removeWindow(window);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Object getSystemService(String name) {
        if ("spengestureservice".equals(name)) {
            return sSpenGestureManager;
        } else if ("multiwindow_facade".equals(name)) {
            return new MultiWindowFacade(this);
        } else if ("multiwindow".equals(name)) {
            return new MultiWindowManager(this);
        } else if ("wfd".equals(name)) {
            return new WfdManager(this);
        }
        return super.getSystemService(name);
    }

    /** The main window; it is added to the WindowManager when its content is set. */
    public Window getWindow() {
        if (mWindow == null) {
            mWindow = newWindow();
        }
        return mWindow;
    }

    public WindowManager.LayoutParams getAttributes() {
        return getWindow().getAttributes();
    }

    public void setAttributes(WindowManager.LayoutParams attrs) {
        getWindow().setAttributes(attrs);
    }

    public void setContentView(int layoutResID) {
        getWindow().setContentView(layoutResID);
        show(getWindow());
    }

    public View findViewById(int id) {
        return getWindow().findViewById(id);
    }

    public Window addWindow(View view, int width, int height, int type) {
        return addWindow(view, width, height, type, 0);
    }

    /** Adds view in a new window of the given size (-1 = MATCH_PARENT) and type. */
    public Window addWindow(View view, int width, int height, int type, int flags) {
        Window window = newWindow();
        window.setContentView(view);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = width;
        attrs.height = height;
        attrs.type = type;
        attrs.flags |= flags;
        show(window);
        return window;
    }

    public void removeWindow(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.peekDecorView();
        if (decor != null && decor.getParent() != null) {
            windowManager().removeViewImmediate(decor);
        }
        mOwnWindows.remove(window);
        synchronized (sWindows) {
            sWindows.remove(window);
        }
    }

    public void stopService() {
        stopSelf();
    }

    public static void setProcessForeground(IBinder token, int pid, boolean isForeground)
            throws RemoteException {
        synchronized (sForegroundTokens) {
            if (isForeground) {
                foregroundTokens().put(token, pid);
            } else {
                foregroundTokens().remove(token);
            }
        }
    }

    /** True while any token keeps pid in the foreground. */
    public static boolean isProcessForeground(int pid) {
        synchronized (sForegroundTokens) {
            return foregroundTokens().containsValue(pid);
        }
    }

    private static Map<IBinder, Integer> foregroundTokens() {
        if (ActivityThread.currentApplication() != sForegroundOwner) {
            sForegroundTokens.clear();
            sForegroundOwner = ActivityThread.currentApplication();
        }
        return sForegroundTokens;
    }

    public static Bitmap screenshot(int width, int height, int minLayer, int maxLayer) {
        return screenshot(new Rect(), width, height, minLayer, maxLayer, false, 0);
    }

    /**
     * Draws the shown windows added through SallyService at their places on the display, the part
     * in crop (all of it when crop is empty) scaled to width x height. These windows have no
     * layers, so every one of them is drawn, later ones on top; callers pass rotation 0.
     */
    public static Bitmap screenshot(Rect crop, int width, int height, int minLayer, int maxLayer,
            boolean useIdentity, int rotation) {
        Point size = new Point();
        DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        Rect display = new Rect(0, 0, size.x, size.y);
        Rect source = crop.isEmpty() ? display : crop;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / source.width(), (float) height / source.height());
        canvas.translate(-source.left, -source.top);
        List<Window> windows;
        synchronized (sWindows) {
            windows = new ArrayList<>(sWindows);
        }
        for (Window window : windows) {
            View decor = window.peekDecorView();
            if (decor == null || decor.getParent() == null) {
                continue;
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            Rect frame = new Rect();
            Gravity.apply(attrs.gravity, decor.getWidth(), decor.getHeight(), display, attrs.x, attrs.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            decor.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private WindowManager windowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /** A transparent window whose attribute changes reach the WindowManager once it is shown. */
    private Window newWindow() {
        Window window = new PhoneWindow(this) {
            @Override
            protected void dispatchWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                super.dispatchWindowAttributesChanged(attrs);
                View decor = peekDecorView();
                if (decor != null && decor.getParent() != null) {
                    toOverlayType(attrs);
                    windowManager().updateViewLayout(decor, attrs);
                }
            }
        };
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().format = PixelFormat.TRANSLUCENT;
        window.setWindowManager(windowManager(), null, getClass().getName());
        return window;
    }

    private void show(Window window) {
        View decor = window.getDecorView();
        if (decor.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        toOverlayType(attrs);
        windowManager().addView(decor, attrs);
        mOwnWindows.add(window);
        synchronized (sWindows) {
            sWindows.add(window);
        }
    }

    /** Android 15 rejects the maker's private window types: they are shown as app overlays. */
    private static void toOverlayType(WindowManager.LayoutParams attrs) {
        switch (attrs.type) {
            case 2100:
            case 2101:
            case 2204:
            case 2212:
                attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                break;
        }
    }
}
