/*
 * A full-size overlay that inflates its layout and, when tapped, reports user activity to the
 * are-you-still-there manager and then hides itself. All three constructors call initControl, so
 * the tap handler is installed however the view is created.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

public class AreYouStillThere extends LinearLayout {

    public AreYouStillThere(Context context) {
        super(context);
        initControl();
    }

    public AreYouStillThere(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public AreYouStillThere(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    private void initControl(){
        View view = View.inflate(getContext(), R.layout.are_you_still_there_layout, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is set on the inflated child found by id, so only taps on that layout
        // count. GONE also stops the overlay from taking layout space.
        findViewById(R.id.are_you_still_there_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Managers.getAreYouStillThereManager().userInteractionReceived();
                AreYouStillThere.this.setVisibility(View.GONE);
            }
        });
    }
}
