/*
 * Makes a RelativeLayout square. It measures as usual, then sets both sides to the smaller of the
 * measured width and height, so a 300 by 200 result becomes 200 by 200.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();

        // When width and height are equal, the else branch uses the width, which is the same
        // value.
        if (height < width)
            setMeasuredDimension(height, height);
        else
            setMeasuredDimension(width, width);
    }

}
