/*
 * One-shot layout listener that expands the smart radio preview once layout has run. It marks the
 * preview as not collapsed, animates it up to the expanded Y position, and flips the close button
 * icon to "down". Both fields must be assigned before the listener is registered.
 */
package com.zalrodor.zalrodor.activities;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zalrodor.zalrodor.R;

class BaseActivity$29 implements ViewTreeObserver.OnGlobalLayoutListener {
    RelativeLayout layout;
    BaseActivity activity;
    @Override
    public void onGlobalLayout() {
        // Unregisters itself first so the expansion runs only on the first layout pass.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        //Set UI components
        BaseActivity.smartRadioPreviewCollapsed = false;
        // The title is set up only after the slide animation ends, so it is laid out at the final
        // position.
        activity.viewQuery.id(R.id.smartRadioPreviewLayout).getView().animate().y(BaseActivity.smartRadioPreviewExpandedY).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.initSmartRadioPreviewTitle();
            }
        });
        activity.viewQuery.id(R.id.smartRadioPreviewCloseButton).image(R.drawable.down);

    }
}
