/*
 * Makes a LinearLayout as tall as it is wide. The size of the incoming width spec becomes both
 * measured dimensions, and the height spec is ignored.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TagLayout extends LinearLayout {

    Context context;

    public TagLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so children are measured against the width
        // rather than against the height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
