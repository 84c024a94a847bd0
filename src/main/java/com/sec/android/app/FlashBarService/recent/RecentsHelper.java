package com.sec.android.app.FlashBarService.recent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.TypedValue;

import com.sec.android.app.FlashBarService.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * OpenGL ES 2.0 helper of the GL recents view. init builds the one shader program that draws
 * everything (textured quads whose alpha is scaled by a_Color's alpha) and the border texture of
 * the task cards. The static helpers load textures and vertex buffers and read float resources.
 * Everything here must run on the GL thread.
 */
public class RecentsHelper {
    private static final String TAG = "RecentsHelper";

    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec4 a_Color;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec4 v_Color;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    v_Color = a_Color;\n"
            + "    v_TexCoordinate = a_TexCoordinate;\n"
            + "    gl_Position = u_MVPMatrix * a_Position;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "varying vec4 v_Color;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "    vec4 texel = texture2D(u_Texture, v_TexCoordinate);\n"
            + "    gl_FragColor = vec4(texel.rgb, texel.a * v_Color.a);\n"
            + "}\n";

    /** Colours of the card border: a light frame with a darker outline. */
    private static final int BORDER_COLOR = 0xfff2f2f2;
    private static final int OUTLINE_COLOR = 0xff9a9a9a;

    private int mProgram;
    private final HashMap<String, Integer> mLocations = new HashMap<String, Integer>();
    private int mTextureHandle;
    private int mTextureWidth;
    private int mTextureHeight;

    /**
     * Builds the program and the border texture in the current GL context. Called again when the
     * surface, and with it the context, is created again.
     */
    public void init(Context context) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        mLocations.clear();

        Bitmap border = createBorderBitmap(context.getResources());
        mTextureWidth = border.getWidth();
        mTextureHeight = border.getHeight();
        mTextureHandle = loadTexture(border);
        border.recycle();
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * The card frame: bands as wide as the border dimensions around a transparent 2x2 centre, so
     * the thumbnail drawn first shows through and the centre stretches to any card size.
     */
    private static Bitmap createBorderBitmap(Resources r) {
        int top = r.getDimensionPixelSize(R.dimen.recents_gl_border_top_height);
        int side = r.getDimensionPixelSize(R.dimen.recents_gl_border_side_width);
        int bottom = r.getDimensionPixelSize(R.dimen.recents_gl_border_bottom_height);
        int width = side * 2 + 2;
        int height = top + bottom + 2;

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(OUTLINE_COLOR);
        c.drawRect(0, 0, width, height, p);
        p.setColor(BORDER_COLOR);
        c.drawRect(1, 1, width - 1, height - 1, p);
        // Clears the centre; with 1-pixel bands only the outline is left.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawRect(side, top, width - side, height - bottom, p);
        return b;
    }

    public int getProgram() {
        return mProgram;
    }

    /**
     * Location of the named attribute, or of the named uniform when the program has no such
     * attribute; -1 when it has neither.
     */
    public int getLocation(String name) {
        Integer location = mLocations.get(name);
        if (location == null) {
            location = GLES20.glGetAttribLocation(mProgram, name);
            if (location == -1) {
                location = GLES20.glGetUniformLocation(mProgram, name);
            }
            mLocations.put(name, location);
        }
        return location;
    }

    /** GL name of the card border texture. */
    public int getTextureHandle() {
        return mTextureHandle;
    }

    /** Width in pixels of the card border texture. */
    public int getTextureWidth() {
        return mTextureWidth;
    }

    /** Height in pixels of the card border texture. */
    public int getTextureHeight() {
        return mTextureHeight;
    }

    /**
     * Uploads the drawable resource as a texture at its own pixel size (no density scaling) and
     * returns its GL name.
     */
    public static int loadTexture(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        int texture = loadTexture(bitmap);
        bitmap.recycle();
        return texture;
    }

    /**
     * Uploads the bitmap as a texture and returns its GL name. The bitmap stays the caller's.
     * Edges are clamped, since the sizes are not powers of two.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
    }

    /** Copies the array into a direct buffer in native byte order, positioned at 0. */
    public static FloatBuffer loadToBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * A plain number kept as a resource (format float); a value written as a dimension gives its
     * number without the unit.
     */
    public static float getFloatFromResource(Resources res, int id) {
        TypedValue tv = new TypedValue();
        res.getValue(id, tv, true);
        if (tv.type == TypedValue.TYPE_FLOAT) {
            return tv.getFloat();
        }
        return TypedValue.complexToFloat(tv.data);
    }
}
