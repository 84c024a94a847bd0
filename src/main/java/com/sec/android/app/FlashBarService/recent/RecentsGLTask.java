/*
 * Draws one card of a 3D recent-tasks stack with OpenGL ES 2.0. The card is built from a
 * thumbnail, a stretchable border frame, an app icon, a label rasterized from text, and a close
 * button. initGL must run first on the GL thread: it fills static geometry and shader handles
 * shared by every instance, in world units made by dividing pixel sizes by coeff. Per card, layout
 * sets a target Z position, computeValues turns it into tilt, alpha and a vertical shift, and draw
 * eases toward the target before issuing the draw calls. onMotionEvent hit-tests touches against
 * the shifted card and reports dismiss or launch to the parent renderer.
 */
package com.sec.android.app.FlashBarService.recent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.interpolator.CubicEaseIn;
import android.view.animation.interpolator.SineEaseOut;

import com.sec.android.app.FlashBarService.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Static fields hold geometry, textures and shader locations common to all cards. Instance fields
 * hold each card's own textures and animation state.
 */
public class RecentsGLTask {
	/**
	 * World-unit sizes, each a pixel dimension divided by coeff in initGL, so they keep their
	 * pixel size on screen.
	 */
	private static float iconSize, iconMarginTop, iconMarginRight, iconMarginLeft;
	private static float closeWidth, closeHeight, closeMarginTop, closeMarginRight;
	
	private static float topBorderHeight, sideBorderWidth, bottomBorderHeight;
	/**
	 * Fractions (0..1) of the border texture rather than world units. For example, a 20 px top
	 * border on a 100 px tall texture gives 0.2.
	 */
	private static float pictureTopBorderHeight, pictureSideBorderWidth, pictureBottomBorderHeight;
	private static float textMarginTop;
	private static float thumbnailMarginTop, thumbnailMarginLeft, thumbnailMarginBottom, thumbnailMarginRight;
	
	/**
	 * mWidth and mHeight are the card size in pixels. mGLHeight stays -1 until initGL stores the
	 * viewport height in world units.
	 */
	private static float mWidth, mGLHeight = -1.0f;
	private static int mHeight;
	/**
	 * Card edges in world units, centred on the origin, before any per-card transform.
	 */
	private static float left, right, top, bottom;
	private static int borderTextureWidthPx, borderTextureHeightPx;
	
	private static int sTextureHandle;
	/**
	 * -1 means no texture is loaded; initGL deletes any existing handle before loading again.
	 */
	private static int mCloseButtonHandle = -1, mCloseButtonPressedHandle = -1;
	private static int sProgram, sColorHandle, sPositionHandle, sMatrixHandle, sTexturePositionHandle;
	private static final SineEaseOut alphaInterpolator = new SineEaseOut();
	private static final CubicEaseIn rotateInterpolator = new CubicEaseIn();

	/**
	 * Defaults for the Z ranges over which a card fades; initGL replaces them from resources, and
	 * computeValues multiplies them by the parent's zoom.
	 */
	private static float startBackFadeOutDistance = -0.8f, endBackFadeOutDistance = -1.5f;
	private static float startFrontFadeOutDistance = 0f, endFrontFadeOutDistance = 0.35f;
	
	/**
	 * Scratch matrices shared by every instance and fully rewritten in each draw call.
	 */
	private static float[] mMVPMatrix = new float[16];
	private static float[] mModelMatrix = new float[16];
	
	private static FloatBuffer mTriangle1Vertices, mTextureVertices;
	private static FloatBuffer mIconVertices, mIconTextureVertices;
    private static FloatBuffer mThumbnailVertices, mThumbnailTextureVertices;
    private static FloatBuffer mCloseVertices, mCloseTextureVertices;
    /**
     * Per instance, because the label quad's width depends on the measured text.
     */
    private FloatBuffer mTextVertices, mTextTextureVertices;

    /**
     * closeRect is the close button at rest. mCloseRect is this card's copy shifted by correction;
     * it stays null until computeValues first runs.
     */
    private static RectF closeRect;
    private RectF mCloseRect;
    
    /**
     * Variable for positive/negative position on Z axis, used for animations
     * Does not really correspond to the physical position on Z axis, so some clipping can occur.
     */
    public float position = 0f;
    /**
     * Actual position on Z axis used for drawing. Can be different from position if smoothing is enabled.
     */
    public float drawPosition = 0f;
    
    /**
     * Makes the first layout call snap drawPosition to its target even when smoothing is on.
     */
    private boolean mComputeOnce = true;
	private RecentsGLRenderer mParent = null;
	
	private static Context mContext;
	
	private static float coeff;
	
	/**
	 * While true, computeValues leaves alpha alone, so values set through setAlpha drive the fade.
	 */
	public boolean mIsDisappearing;
	
	/**
	 * Set when a down event lands on the close rect; draw picks the pressed texture from it.
	 */
	private boolean mClosePressed;
	
	private TaskDescription mTaskDescription;
    
	RecentsGLTask(RecentsGLRenderer parent) {
		mParent = parent;
	}
	
	/**
	 * Must run with a current GL context before any draw, setText, setIcon or setThumbnail,
	 * because those use the handles, coeff and buffers set here.
	 */
	public static void initGL(Context context, RecentsHelper helper, float width, float height, int displayWidth, int displayHeight) {
		sMatrixHandle = helper.getLocation("u_MVPMatrix");
		sColorHandle = helper.getLocation("a_Color");
		sPositionHandle = helper.getLocation("a_Position");
		sTexturePositionHandle = helper.getLocation("a_TexCoordinate");
		sTextureHandle = helper.getTextureHandle();
		sProgram = helper.getProgram();
		mContext = context;
		Resources r = context.getResources();
		
		mWidth = r.getDimensionPixelSize(R.dimen.recents_gl_texture_width);
		mHeight = r.getDimensionPixelSize(R.dimen.recents_gl_texture_height);
		
		startFrontFadeOutDistance = RecentsHelper.getFloatFromResource(r, R.dimen.alpha_start_front_distance);
		endFrontFadeOutDistance = RecentsHelper.getFloatFromResource(r, R.dimen.alpha_end_front_distance);
		startBackFadeOutDistance = RecentsHelper.getFloatFromResource(r, R.dimen.alpha_start_back_distance);
		endBackFadeOutDistance = RecentsHelper.getFloatFromResource(r, R.dimen.alpha_end_back_distance);

		int topBorderHeightPx = r.getDimensionPixelSize(R.dimen.recents_gl_border_top_height);
		int sideBorderWidthPx = r.getDimensionPixelSize(R.dimen.recents_gl_border_side_width);
		int bottomBorderHeightPx = r.getDimensionPixelSize(R.dimen.recents_gl_border_bottom_height);
		
		int iconSizePx = r.getDimensionPixelSize(R.dimen.recents_gl_icon_size_width);
		int iconMarginTopPx = r.getDimensionPixelSize(R.dimen.recents_gl_icon_margin_top);
		int iconMarginLeftPx = r.getDimensionPixelSize(R.dimen.recents_gl_icon_margin_left);
        int iconMarginRightPx = r.getDimensionPixelSize(R.dimen.recents_gl_icon_margin_right);

        int textMarginTopPx = r.getDimensionPixelSize(R.dimen.recents_gl_text_margin_top);
        
        int thumbnailMarginTopPx = r.getDimensionPixelSize(R.dimen.recents_gl_thumbnail_margin_top);
        int thumbnailMarginLeftPx = r.getDimensionPixelSize(R.dimen.recents_gl_thumbnail_margin_left);
        int thumbnailMarginBottomPx = r.getDimensionPixelSize(R.dimen.recents_gl_thumbnail_margin_bottom);
        int thumbnailMarginRightPx = r.getDimensionPixelSize(R.dimen.recents_gl_thumbnail_margin_right);
		    
		int closeWidthPx = r.getDimensionPixelSize(R.dimen.recents_gl_close_button_width);
		int closeHeightPx = r.getDimensionPixelSize(R.dimen.recents_gl_close_button_height);
		int closeMarginRightPx = r.getDimensionPixelSize(R.dimen.recents_gl_close_button_margin_right);
		int closeMarginTopPx = r.getDimensionPixelSize(R.dimen.recents_gl_close_button_margin_top);
		
		mGLHeight = height;
		
		// Pixels per world unit. Example: displayWidth 1080 and width 2 give coeff 540, so a 540
		// px card spans left -0.5 to right 0.5.
		coeff = displayWidth / width;
		left = -mWidth / coeff / 2f;
		right = -left;
		// Top is derived from right so the world-space aspect matches the pixel aspect. Example:
		// mHeight 720 gives top 0.5 / 540 × 720 ≈ 0.667 and bottom ≈ -0.667.
		top = right / mWidth * mHeight;
		bottom = left / mWidth * mHeight;
		
		borderTextureHeightPx = helper.getTextureHeight();
		borderTextureWidthPx = helper.getTextureWidth();
		
		topBorderHeight = topBorderHeightPx / coeff;
		sideBorderWidth = sideBorderWidthPx / coeff;
		bottomBorderHeight = bottomBorderHeightPx / coeff;

		pictureTopBorderHeight = (float) topBorderHeightPx / (float) borderTextureHeightPx;
		pictureSideBorderWidth = (float) sideBorderWidthPx / (float) borderTextureWidthPx;
		pictureBottomBorderHeight = (float) bottomBorderHeightPx / (float) borderTextureHeightPx;
		
		iconSize = iconSizePx / coeff;
		iconMarginTop = iconMarginTopPx / coeff;
		iconMarginLeft = iconMarginLeftPx / coeff;
        iconMarginRight = iconMarginRightPx / coeff;
        
        textMarginTop = textMarginTopPx / coeff;
        
        thumbnailMarginTop = thumbnailMarginTopPx / coeff;
        thumbnailMarginLeft = thumbnailMarginLeftPx / coeff;
        thumbnailMarginBottom = thumbnailMarginBottomPx / coeff;
        thumbnailMarginRight = thumbnailMarginRightPx / coeff;
			
		closeMarginTop = closeMarginTopPx / coeff;
		closeMarginRight = closeMarginRightPx / coeff;
		
		closeWidth = closeWidthPx / coeff;
		closeHeight = closeHeightPx / coeff;

		
		// Three bands (top, middle, bottom) of 8 vertices each, drawn as separate strips. Each
		// band is split into left corner, stretched centre and right corner columns, so borders
		// keep their pixel thickness while the middle stretches.
		float[] triangle1VerticesData = new float[] {
				//TRIANGLE 1 - TOP
				left, top, 0.0f,
				left, top - topBorderHeight, 0.0f,
				left + sideBorderWidth, top, 0.0f,
				left + sideBorderWidth, top - topBorderHeight, 0.0f,
				right - sideBorderWidth, top, 0.0f,
				right - sideBorderWidth, top - topBorderHeight, 0.0f,
				right, top, 0.0f,
				right, top - topBorderHeight, 0.0f,
				
				//TRIANGLE 1 - MIDDLE
				left, top - topBorderHeight, 0.0f,
				left, bottom + bottomBorderHeight, 0.0f,
				left + sideBorderWidth, top - topBorderHeight, 0.0f,
				left + sideBorderWidth, bottom + bottomBorderHeight, 0.0f,
				right - sideBorderWidth, top - topBorderHeight, 0.0f,
				right - sideBorderWidth, bottom + bottomBorderHeight, 0.0f,
				right, top - topBorderHeight, 0.0f,
				right, bottom + bottomBorderHeight, 0.0f,
				
				//TRIANGLE 1 - BOTTOM
				left, bottom + bottomBorderHeight, 0.0f,
				left, bottom, 0.0f,
				left + sideBorderWidth, bottom + bottomBorderHeight, 0.0f,
				left + sideBorderWidth, bottom, 0.0f,
				right - sideBorderWidth, bottom + bottomBorderHeight, 0.0f,
				right - sideBorderWidth, bottom, 0.0f,
				right, bottom + bottomBorderHeight, 0.0f,
				right, bottom, 0.0f,
		};
		
		// Texture coordinates matching the 24 vertices one for one, with v growing downward so row
		// 0 maps to the top band.
		float[] textureVerticesData = new float[] {
				//TOP
				0f, 0f,
				0f, pictureTopBorderHeight,
				pictureSideBorderWidth, 0f,
				pictureSideBorderWidth, pictureTopBorderHeight,
				1f - pictureSideBorderWidth, 0f,
				1f - pictureSideBorderWidth, pictureTopBorderHeight,
				1f, 0f,
				1f, pictureTopBorderHeight,
				
				//MIDDLE
				0f, pictureTopBorderHeight,
				0f, 1f - pictureBottomBorderHeight,
				pictureSideBorderWidth, pictureTopBorderHeight,
				pictureSideBorderWidth, 1f - pictureBottomBorderHeight,
				1f - pictureSideBorderWidth, pictureTopBorderHeight,
				1f - pictureSideBorderWidth, 1f - pictureBottomBorderHeight,
				1f, pictureTopBorderHeight,
				1f, 1f - pictureBottomBorderHeight,
				
				//BOTTOM
				0f, 1f - pictureBottomBorderHeight,
				0f, 1f,
				pictureSideBorderWidth, 1f - pictureBottomBorderHeight,
				pictureSideBorderWidth, 1f,
				1f - pictureSideBorderWidth, 1f - pictureBottomBorderHeight,
				1f - pictureSideBorderWidth, 1f,
				1f, 1f - pictureBottomBorderHeight,
				1f, 1f,
		};
		
		// Square icon quad anchored at the card's top-left corner inside its margins, listed in
		// triangle-strip order.
		float[] iconVerticesData = new float[] {
				left + iconMarginLeft, top - iconMarginTop, 0.0f,
				left + iconMarginLeft, top - iconMarginTop - iconSize, 0.0f,
				left + iconMarginLeft + iconSize, top - iconMarginTop, 0.0f,
				left + iconMarginLeft + iconSize, top - iconMarginTop - iconSize, 0.0f,
		};
		
		float[] iconTextureVerticesData = new float[] {
			0f, 0f,
			0f, 1f,
			1f, 0f,
			1f, 1f,
		};

		// Thumbnail quad filling the card inside the four thumbnail margins.
		float[] thumbnailVerticesData = new float[] {
				left + thumbnailMarginLeft, top-thumbnailMarginTop, 0f,
				left + thumbnailMarginLeft, bottom+thumbnailMarginBottom, 0f,
				right - thumbnailMarginRight, top-thumbnailMarginTop, 0f,
				right - thumbnailMarginRight, bottom+thumbnailMarginBottom, 0f,
		};
		
		// Same unit-square coordinates as the icon, so the whole bitmap maps onto the quad.
		float[] thumbnailTextureVerticesData = iconTextureVerticesData;
		
		float[] closeVerticesData = new float[] {
				right - closeMarginRight - closeWidth, top - closeMarginTop, 0.0f,
				right - closeMarginRight - closeWidth, top - closeMarginTop - closeHeight, 0.0f,
				right - closeMarginRight, top - closeMarginTop, 0.0f,
				right - closeMarginRight, top - closeMarginTop - closeHeight, 0.0f,
		};
		
		float[] closeTextureVerticesData = iconTextureVerticesData;
		
		// Built with top below bottom numerically because world y grows upward; RectF.contains
		// only tests left <= x < right and top <= y < bottom, so hit tests still work.
		closeRect = new RectF(
				right - closeMarginRight - closeWidth,
				top - closeMarginTop - closeHeight,
				right - closeMarginRight,
				top - closeMarginTop);
		
		mTriangle1Vertices = RecentsHelper.loadToBuffer(triangle1VerticesData);
		mTextureVertices = RecentsHelper.loadToBuffer(textureVerticesData);
		mIconVertices = RecentsHelper.loadToBuffer(iconVerticesData);
		mIconTextureVertices = RecentsHelper.loadToBuffer(iconTextureVerticesData);
		mThumbnailVertices = RecentsHelper.loadToBuffer(thumbnailVerticesData);
		mThumbnailTextureVertices = RecentsHelper.loadToBuffer(thumbnailTextureVerticesData);
		mCloseVertices = RecentsHelper.loadToBuffer(closeVerticesData);
		mCloseTextureVertices = RecentsHelper.loadToBuffer(closeTextureVerticesData);
		
		// Drop close-button textures from an earlier initGL call before loading new ones.
		if (mCloseButtonHandle != -1) {
			RecentsHelper.deleteTexture(mCloseButtonHandle);
			mCloseButtonHandle = -1;
		}
		if (mCloseButtonPressedHandle != -1) {
			RecentsHelper.deleteTexture(mCloseButtonPressedHandle);
			mCloseButtonPressedHandle = -1;
		}
		mCloseButtonHandle = RecentsHelper.loadTexture(context, R.drawable.recents_btn_close_normal);
		mCloseButtonPressedHandle = RecentsHelper.loadTexture(context, R.drawable.recents_btn_close_pressed);
		
	}
	
	/**
	 * Sent as the red channel of the constant a_Color attribute, next to alpha.
	 */
	float red = 1.0f;
	
	public void draw(float[] viewMatrix, float[] projectionMatrix) {
	
		// Each frame moves drawPosition by 1/speed of the remaining gap. Example: position 1,
		// drawPosition 0, speed 4 gives 0.25, then 0.4375, and it stops once the gap is under
		// 0.0001.
		if (mParent.isSmoothing()) {
			float d = position - drawPosition;
			if (Math.abs(d) > 0.0001f) {
				drawPosition += d / mParent.getSmoothingSpeed();
				computeValues(drawPosition);
			}
		}
		
		if (mIsDisappearing) {
			Log.e("MIK", "alpha=" + alpha + ", scale=" + scale);
		}
		
		// Negative alpha comes from the back-fade formula past its end distance; the card is
		// skipped and snapped to its target, so it reappears without easing.
		if (alpha < 0) {
			drawPosition = position;
			return;
		}
		
		GLES20.glUseProgram(sProgram);
        
		// The transforms apply to vertices in reverse order: shift up 1.5, tilt about x, then
		// shift down by 1.5 plus correction and push to drawPosition on Z. The card therefore
		// pivots about a horizontal axis 1.5 units below its centre; scale applies last, with
		// zscale stretching depth only.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.scaleM(mModelMatrix, 0, scale, scale, scale * zscale);
        Matrix.translateM(mModelMatrix, 0, 0.0f, -1.5f - correction, drawPosition);
        Matrix.rotateM(mModelMatrix, 0, rot, 1f, 0f, 0f);
        Matrix.translateM(mModelMatrix, 0, 0.0f, 1.5f, 0.0f);
        
        // Produces projection × view × model, written back into the same array.
        Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
        
        GLES20.glUniform1i(sTextureHandle, 0);
        
        GLES20.glUniformMatrix4fv(sMatrixHandle, 1, false, mMVPMatrix, 0);
        // The colour is set as a constant attribute, so every vertex of this card gets the same
        // red value and alpha.
        GLES20.glVertexAttrib4fv(sColorHandle, new float[] {red, 0f, 0f, alpha}, 0);

        
        // Draw order puts the thumbnail first, then the frame over it, then icon, label and close
        // button on top; layers whose handle is -1 are skipped.
        if (mThumbnailHandle != -1) {
        	GLES20.glVertexAttribPointer(sPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mThumbnailVertices);
            GLES20.glVertexAttribPointer(sTexturePositionHandle, 2, GLES20.GL_FLOAT, false, 0, mThumbnailTextureVertices);
            GLES20.glEnableVertexAttribArray(sPositionHandle);
            GLES20.glEnableVertexAttribArray(sTexturePositionHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mThumbnailHandle);
           
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        
        GLES20.glVertexAttribPointer(sPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mTriangle1Vertices);
        GLES20.glVertexAttribPointer(sTexturePositionHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureVertices);
        GLES20.glEnableVertexAttribArray(sPositionHandle);
        GLES20.glEnableVertexAttribArray(sTexturePositionHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sTextureHandle);
       
        // Three separate 8-vertex strips starting at offsets 0, 8 and 16, so the bands don't join
        // into stray triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 8, 8);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 16, 8);

        if (mIconHandle != -1) {
	        GLES20.glVertexAttribPointer(sPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mIconVertices);
	        GLES20.glVertexAttribPointer(sTexturePositionHandle, 2, GLES20.GL_FLOAT, false, 0, mIconTextureVertices);
	        GLES20.glEnableVertexAttribArray(sPositionHandle);
	        GLES20.glEnableVertexAttribArray(sTexturePositionHandle);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mIconHandle);
	       
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        
        if (mTextHandle != -1) {
        	GLES20.glVertexAttribPointer(sPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mTextVertices);
            GLES20.glVertexAttribPointer(sTexturePositionHandle, 2, GLES20.GL_FLOAT, false, 0, mTextTextureVertices);
            GLES20.glEnableVertexAttribArray(sPositionHandle);
            GLES20.glEnableVertexAttribArray(sTexturePositionHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextHandle);
           
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        
        GLES20.glVertexAttribPointer(sPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mCloseVertices);
        GLES20.glVertexAttribPointer(sTexturePositionHandle, 2, GLES20.GL_FLOAT, false, 0, mCloseTextureVertices);
        GLES20.glEnableVertexAttribArray(sPositionHandle);
        GLES20.glEnableVertexAttribArray(sTexturePositionHandle);
        
        // The pressed texture shows only between a down event on the close rect and the next up or
        // cancel.
        if (mClosePressed) {
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCloseButtonPressedHandle);
        } else {
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCloseButtonHandle);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	/**
	 * Renders the label into a bitmap sized to the text bounds plus 5 px wide and ascent plus
	 * descent tall, with the baseline at -ascent. The quad sits right of the icon at pixel size /
	 * coeff; for example, a 205 px wide bitmap with coeff 540 gives about 0.38 units. A null text
	 * throws a NullPointerException at text.length().
	 */
	public void setText(String text) {
		Log.v("MIK", "setText");
		Paint p = new Paint();
		p.setColor(0xff474747);
		p.setTextSize(38);
		p.setAntiAlias(true);
		Rect bounds = new Rect();
		Paint.FontMetrics fm = p.getFontMetrics();
		p.getTextBounds(text, 0, text.length(), bounds);
		int textWidthPx = bounds.width()+5;
		int textHeightPx = (int) (-fm.ascent+fm.descent);
		
		Bitmap b = Bitmap.createBitmap(textWidthPx, textHeightPx, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawText(text, 0f, -fm.ascent, p);
		
		
		
		float textWidth = textWidthPx / coeff;
		float textHeight = textHeightPx / coeff;
		
		float[] textVerticesData = new float[] {
				left + iconMarginLeft + iconSize + iconMarginRight, top - textMarginTop, 0.0f,
				left + iconMarginLeft + iconSize + iconMarginRight, top - textHeight - textMarginTop, 0.0f,
				left + iconMarginLeft + iconSize + iconMarginRight + textWidth, top - textMarginTop, 0.0f,
				left + iconMarginLeft + iconSize + iconMarginRight + textWidth, top - textHeight - textMarginTop, 0.0f,
		};
		
		
		
		float[] textTextureVerticesData = new float[] {
				0f, 0f,
				0f, 1f,
				1f, 0f,
				1f, 1f,
		};
		
		
		mTextVertices = RecentsHelper.loadToBuffer(textVerticesData);
		mTextTextureVertices = RecentsHelper.loadToBuffer(textTextureVerticesData);
		// The previous label texture is deleted before the new one replaces the handle.
		if (mTextHandle != -1) {
			int textures[] = new int[1];
			textures[0] = mTextHandle;
			GLES20.glDeleteTextures(1, textures, 0);
			
		}
		
		mTextHandle = RecentsHelper.loadTexture(b);
		Log.v("MIK", "setText, mTextHandle = " + mTextHandle);
		// The bitmap is recycled here, so loadTexture has to be done with it before returning.
		b.recycle();
	}
	
	/**
	 * A null bitmap just clears the icon, leaving mIconHandle at -1 so draw skips it.
	 */
	public void setIcon(Bitmap b) {
		Log.v("MIK", "setIcon");
		if (mIconHandle != -1) {
			int textures[] = new int[1];
			textures[0] = mIconHandle;
			GLES20.glDeleteTextures(1, textures, 0);
			mIconHandle = -1;
		}
		if (b != null) {
			mIconHandle = RecentsHelper.loadTexture(b);
		}
	}
	
 	/**
 	 * -1 means the layer has no texture; draw and getLocalTextures skip such layers.
 	 */
 	private int mThumbnailHandle = -1, mTextHandle = -1, mIconHandle = -1;
	/**
	 * correction, rot and zscale are rewritten by computeValues; alpha is set there or through
	 * setAlpha; scale only changes through setScale.
	 */
	private float correction;
	private float zscale = 1f;
	private float rot;
	private float alpha = 1f;
	private float scale = 1f;

	/**
	 * Same as setIcon: deletes the old texture, and a null bitmap leaves the thumbnail unset.
	 */
	public void setThumbnail(Bitmap b) {
		Log.v("MIK", "setThumbnail");
		if (mThumbnailHandle != -1) {
			int textures[] = new int[1];
			textures[0] = mThumbnailHandle;
			GLES20.glDeleteTextures(1, textures, 0);
			mThumbnailHandle = -1;
			
		}
		if (b != null) {
			mThumbnailHandle = RecentsHelper.loadTexture(b);
		}
	}
	
	/**
	 * Change drawPosition when necessary.
	 */
	public void layout(float pos, boolean force) {
		// Stores the target. drawPosition jumps to it at once when smoothing is off, on the first
		// call, or when forced; otherwise draw eases toward it.
		position = pos;
	
		if (!mParent.isSmoothing() || mComputeOnce || force) {
			mComputeOnce = false;
			drawPosition = position;
			computeValues(drawPosition);
		}
	}
	
	private void computeValues(float pos) {
		if (mIsDisappearing) {
			Log.e("MIK", "SOMEONE CALLED computeValues!!!");
			new Exception().printStackTrace();
		}
		// Tilt and depth stretch are reset every time, even for a disappearing card.
		rot = 0f;
		zscale = 1f;
		float zoom = mParent.getZoom();
		if (!mIsDisappearing) {
			alpha = 1f;
			// Back fade is linear. Example: zoom 1, start -0.8, end -1.5, pos -1.15 gives alpha 1
			// - 0.35/0.7 = 0.5; past -1.5 alpha goes negative and draw skips the card.
			if (pos < startBackFadeOutDistance*zoom) {
				alpha = 1f - (-pos + startBackFadeOutDistance * zoom) / 
						(startBackFadeOutDistance * zoom - endBackFadeOutDistance * zoom);
			}
			// Front range: the card tilts up to 90 degrees on a cubic ease-in of pos / end. Alpha
			// stays 1 for the first half of the range, then falls on a sine ease-out; past the
			// end, alpha is 0.
			if (pos > startFrontFadeOutDistance * zoom) {
				if (pos < endFrontFadeOutDistance * zoom) {
					float in = pos / (endFrontFadeOutDistance * zoom);
					float val = rotateInterpolator.getInterpolation(in);
					rot = 90f * val;
					alpha = 1f - alphaInterpolator.getInterpolation(in < 0.5f ? 0f : in - 0.5f);
				} else {
					alpha = 0f;
				}
				
			}
		}
		
		 // Vertical shift grows linearly with pos. Example: pos 0, mGLHeight 2, bottom -0.667
		 // gives 0.333, which draw subtracts from y.
		 correction = top * pos/ zoom;
		 correction += pos/ (2 * zoom);
		 correction += mGLHeight / 2f + bottom;
		 // Only the upper bound is clamped; negative alpha is kept so draw can skip the card.
		 if (alpha > 1f) {
			 alpha = 1f;
		 }
		 
		 // The close hit rect follows the same vertical shift as getTop and getBottom.
		 mCloseRect = new RectF(closeRect);
		 mCloseRect.offset(0f, -correction);
	}
	
	/**
	 * Top edge in world units after the vertical shift; onMotionEvent uses it for hit testing.
	 */
	public float getTop() {
		return -correction + top;
	}
	
	public float getBottom() {
		return -correction + bottom;
	}
	
	/**
	 * Tests the point (0, 0) with canSnap false, so an up event only clears the pressed state, and
	 * only when (0, 0) lies inside the card.
	 */
	public void onMotionEvent(int action) {
		onMotionEvent(action, 0f, 0f, false);
	}
	
	/**
	 * Returns true when the point is strictly inside the card's shifted bounds, meaning the event
	 * was handled here.
	 */
	public boolean onMotionEvent(int action, float x, float y, boolean canSnap) {
		if (x <= left || x >= right || y >= getTop() || y <= getBottom()) {
			return false;
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			Log.v("MIK", "rect = " + mCloseRect + " x = " + x + " y = " + y);
			// mCloseRect must already exist, so layout or a smoothing draw has to run before
			// touches arrive.
			if (mCloseRect.contains(x, y)) {
				mClosePressed = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mClosePressed = false;
			break;
		case MotionEvent.ACTION_UP:
			// On a snapping up event: a press that began on the close rect and ends inside it
			// dismisses the card with a click sound; an up without a close press launches the
			// task.
			if (canSnap) {
				if (mClosePressed) {
					if (mCloseRect.contains(x, y)) {
					
						Log.v("MIK", "Close clicked");
						AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
						mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
						mParent.onTaskDismissed(this);
					}
				} else {
					mParent.onTaskLaunched(this);
				}
			}
			
			mClosePressed = false;
			break;
		}
		
		return true;
	}
	
	/**
	 * The parent can animate alpha directly; while mIsDisappearing is set, computeValues won't
	 * overwrite it.
	 */
	public float getAlpha() {
		return alpha;
	}
	
	public void setAlpha(float value) {
		this.alpha = value;
	}
	
	public float getScale() {
		return scale;
	}
	
	/**
	 * Scale is only changed from outside; computeValues never resets it.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}
	
    @Override
    protected void finalize() throws Throwable {
    	Log.v("MIK", "Task: finalize");
    	cleanUp();
    	super.finalize();
    }
	
	public void cleanUp() {
		Log.v("MIK", "cleanUp");
		
	}

	/**
	 * Lazily builds any texture still unset from the task description. It must be called after
	 * setTaskDescription, on the GL thread, and needs the label to be a String. A null icon or
	 * thumbnail leaves its handle at -1, so a later call tries again.
	 */
	public void delayedGLInit() {
		Log.v("MIK", "delayedGLInit name = " + mTaskDescription.getLabel() + ", icon = " + mTaskDescription.getIcon() + ", th = " + mTaskDescription.getThumbnail());
		if (mTextHandle == -1) {
    		setText((String) mTaskDescription.getLabel());
    	}
        
        if (mIconHandle == -1) {
        	setIcon(RecentsGLSurfaceView.drawableToBitmap(mTaskDescription.getIcon()));
        }
        
        if (mThumbnailHandle == -1) {
        	setThumbnail(mTaskDescription.getThumbnail());
        }
	}
	
	public void setTaskDescription(TaskDescription td) {
		mTaskDescription = td;
	}
	
	public TaskDescription getTaskDescription() {
		return mTaskDescription;
	}

	/**
	 * Lists this card's own texture handles in the order text, icon, thumbnail, skipping unset
	 * ones. The shared border and close textures are not included, and a card with none returns an
	 * empty array.
	 */
	public int[] getLocalTextures() {
		ArrayList<Integer> textures = new ArrayList<Integer>(3);
		
		if (mTextHandle != -1) {
			textures.add(mTextHandle);
		}
		
		if (mIconHandle != -1) {
			textures.add(mIconHandle);
		}
		
		if (mThumbnailHandle != -1) {
			textures.add(mThumbnailHandle);
		}
		
		int[] res = new int[textures.size()];
		for (int i = 0; i < textures.size(); i++) {
			res[i] = textures.get(i);
		}
		
		return res;
	}
}
