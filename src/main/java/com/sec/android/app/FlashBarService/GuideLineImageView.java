/*
 * An ImageView whose suggested minimum width and height are both zero, so a background drawable's
 * size imposes no minimum and its measured size comes from its content and layout params.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GuideLineImageView extends ImageView{

    public GuideLineImageView(Context context) {
        super(context);

    }

    public GuideLineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }
}
