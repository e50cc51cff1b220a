/*
 * A Fresco SimpleDraweeView that measures as a square whose side is the smaller of the width and
 * height its base class measured.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareImageView extends SimpleDraweeView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: 300 by 200 becomes 200 by 200. The square never exceeds what super.onMeasure
        // produced from the parent's specs.
        if (height < width)
            this.setMeasuredDimension(height, height);
        else
            this.setMeasuredDimension(width, width);
    }

}
