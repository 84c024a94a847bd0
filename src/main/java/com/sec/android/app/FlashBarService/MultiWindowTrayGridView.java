/*
 * Grid view that measures to the full height of all its rows instead of scrolling, and copies that
 * height into its layout params.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MultiWindowTrayGridView extends GridView {

    public MultiWindowTrayGridView(Context context) {
        super(context);
    }

    public MultiWindowTrayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MultiWindowTrayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measure against a very large AT_MOST height so the grid takes the height of all its rows
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int heightSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // Storing the measured height in the layout params makes the parent lay the grid out at
        // that height.
        params.height = getMeasuredHeight();
    }

}
