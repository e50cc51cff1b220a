/*
 * Once snapping is enabled, the first and last items get half-width margins so either end can
 * reach the middle. Items can also shrink with distance from the center. After a user scroll
 * settles, or a tap lands on a side item, the list scrolls so that item's center meets the view's
 * center. Touch dispatch, the scroll listener from setSnapEnabled and fling share mUserScrolling,
 * mScrolling and mScrollState to decide when an idle state should snap. Each snap stores
 * mSelectedPosition and notifies every registered RecyclerViewSnapListener.
 */
package com.zalrodor.components.controls;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the logic required to enable ViewPager like snapping between elements and to track the
 * center view within the RecyclerView
 *
 * This recycler view will only work within a LinearLayoutManager
 *
 */
public class SnappingRecyclerView extends RecyclerView {

    /**
     * Also the delay before the first snap after layout, and the window in dispatchTouchEvent for
     * treating quick drag events during settling as user scrolling.
     */
    private static final int MINIMUM_SCROLL_EVENT_OFFSET_MS = 20;
    private int mScrollState;
    private boolean mSnapEnabled = false;
    private boolean mUserScrolling = false;
    private boolean mScrolling = false;
    /**
     * True keeps RecyclerView's inertial fling; false makes fling step by one item.
     */
    private boolean mFling = true;
    private long lastScrollTime = 0;
    private int mSelectedPosition = 0;
    /**
     * Posts the delayed initial snap; its queue is cleared on detach.
     */
    private Handler mHandler = new Handler();
    private boolean mScaleUnfocusedViews = false;

    public SnappingRecyclerView(Context context) {
        super(context);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private View getCenterView()
    {
        return getChildClosestToPosition(getMeasuredWidth() / 2);
    }

    /**
     * Every child is taken to be as wide as the first, so its center is x + firstWidth/2. Returns
     * null with no children, and a child over 9999 px away is never chosen. Example: centerX 540
     * with children at x 0 and 400, each 300 wide, gives centers 150 and 550 and distances -390
     * and 10, so the second wins. Ties keep the earlier child.
     */
    private View getChildClosestToPosition(int centerX)
    {
        if (getChildCount() <= 0)
            return null;

        View closestView = null;
        int closestDistance = 9999;

        int itemWidth = getChildAt(0).getMeasuredWidth();
        for (int i = 0; i < getChildCount(); i++)
        {
            View item = getChildAt(i);
            int itemCenterX = (int) item.getX();
            itemCenterX += itemWidth / 2;
            int centerDifference = itemCenterX - centerX;
            if (Math.abs(centerDifference) < Math.abs(closestDistance))
            {
                closestDistance = centerDifference;
                closestView = item;
            }

        }

        return closestView;

    }

    private float getPercentageFromCenter(View currentView){
        // Distance of the view's center from the parent's center, relative to half the parent width plus the view width
        float parentCenter = getMeasuredWidth()/2;
        float currentViewXPlusFront = currentView.getX()+ (currentView.getWidth()/2);
        float max = Math.max(parentCenter, currentViewXPlusFront);
        float min = Math.min(parentCenter, currentViewXPlusFront);
        float difference = max-min;
        // Example: width 1080 gives a parent center of 540. A 400-wide view at x 700 has center
        // 900, a difference of 360 and a divisor of 940, so the result is about 0.383.
        return difference / (float) (getMeasuredWidth()/2 + currentView.getWidth());
    }

    public int getHorizontalScrollOffset()
    {
        return computeHorizontalScrollOffset();
    }


    public int getSelectedPosition()
    {
        return mSelectedPosition;
    }

    public int getVerticalScrollOffset()
    {
        return computeVerticalScrollOffset();
    }

    public boolean isChildCenterView(View view)
    {
        return view == getCenterView();
    }

    /**
     * With mFling false, the fling becomes a one-item step, measured against screen width rather
     * than this view's width. Example: screen 1080 and items 400 wide give a left border of 340, a
     * right border of 740 and a 108 px threshold. The step runs only when the last visible item
     * starts more than 108 px right of 340 and the first visible item ends more than 108 px left
     * of 740. Otherwise it jumps back to mSelectedPosition. Either way the fling is consumed.
     */
    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int lastItemPos = layoutManager.findLastVisibleItemPosition();
        int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstItemPos);
        View lastVisibleView = layoutManager.findViewByPosition(lastItemPos);
        if (firstVisibleView == null || lastVisibleView == null)
            return super.fling(velocityX, velocityY);
        int screenLeftBorder = (screenWidth - lastVisibleView.getWidth()) / 2;
        int screenRightBorder = ((screenWidth - firstVisibleView.getWidth()) / 2) + firstVisibleView.getWidth();
        int leftEdgeView = lastVisibleView.getLeft();
        int rightEdgeView = firstVisibleView.getRight();
        int distanceToStartFromEdge = leftEdgeView  - screenLeftBorder;
        int distanceToEndFromEdge = screenRightBorder - rightEdgeView;

        int distanceToEdgeThreshold = (int) (screenWidth * 0.10);
        if (!mFling) {
            if (distanceToStartFromEdge > distanceToEdgeThreshold && distanceToEndFromEdge > distanceToEdgeThreshold) {
                // Fling if the space to the start and end is big
                int smoothScrollPosition = velocityX > 0 ? getSelectedPosition() + 1 : getSelectedPosition() - 1;
                smoothScrollToPosition(smoothScrollPosition);
            } else {
                // If some items is close to/outside the edge
                scrollToPosition(mSelectedPosition);
            }
            return true;

        } else {
            return super.fling(velocityX, velocityY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Remove all outstanding messages and callbacks to avoid leaking
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Intercepting keeps side children from receiving the touch as their own click. The snap to a
     * tapped side child happens in dispatchTouchEvent on ACTION_UP.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without snapping, use the default handling
        if (!mSnapEnabled)
            return super.onInterceptTouchEvent(ev);

        // Intercept touches on any child other than the center one
        if(getChildClosestToPosition((int)ev.getX()) != getCenterView())
            return true;

        return super.onInterceptTouchEvent(ev);
    }


    public void setFling(boolean enabled){
        mFling = enabled;
    }

    /**
     * Only changes the position fling steps from; it neither scrolls nor notifies listeners.
     */
    public void setSelectedPosition(int position){
        mSelectedPosition = position;
    }

    public void setSnapEnabled(boolean enabled)
    {
        mSnapEnabled = enabled;

        if (mSnapEnabled)
        {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a layout pass with unchanged bounds runs setup. The listener then
                    // removes itself so the initial margins, scaling and snap happen once.
                    if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom)
                        return;

                    removeOnLayoutChangeListener(this);
                    updateViews();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The child is looked up when the runnable runs, after the margins
                            // from updateViews have applied.
                            scrollToView(getChildAt(0));
                        }
                    }, MINIMUM_SCROLL_EVENT_OFFSET_MS); // Post on a delay since it's inside onLayout

                }

            });
        }

        // setOnScrollListener holds a single listener, so passing null when disabling removes the
        // earlier snapping listener.
        OnScrollListener onScrollListener = !enabled ? null : new OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) // User touches screen
                    {
                        // A drag that starts while a fling is settling is not marked here;
                        // dispatchTouchEvent catches that case by timing.
                        if (!mScrolling)
                        {
                            mUserScrolling = true; // First touch during scrolling
                        }
                    }
                    else if (newState == RecyclerView.SCROLL_STATE_IDLE) // Finished scrolling
                    {
                        // Only user scrolls snap on idle. The smooth scroll that scrollToView
                        // starts also ends in IDLE, but mUserScrolling is already false then, so
                        // it does not snap again.
                        if (mUserScrolling)
                        {
                            scrollToView(getCenterView());
                        }
                        mUserScrolling = false;
                        mScrolling = false;

                    }
                    else if (newState == RecyclerView.SCROLL_STATE_SETTLING) // Scrolling
                    {
                        mScrolling = true;
                    }
                    mScrollState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Runs on every scroll step, so margins and scaling follow the content
                    // continuously.
                    updateViews();
                    super.onScrolled(recyclerView, dx, dy);
                }
            };


        setOnScrollListener(onScrollListener);

    }

    public void setSnapEnabled(boolean snapEnabled, boolean scaleUnfocusedViews){
        // Stored before setSnapEnabled so the later updateViews calls see the scale choice.
        mScaleUnfocusedViews = scaleUnfocusedViews;
        setSnapEnabled(snapEnabled);
    }

    /**
     * Records and announces the position before scrolling, so listeners learn of the snap when it
     * starts. stopScroll halts any fling first so the distance taken from the current x stays
     * valid.
     */
    private void scrollToView(View view)
    {
        if (view == null)
            return;

        mSelectedPosition = getChildPosition(view);
        snappedToCenter(mSelectedPosition);
        stopScroll();
        int scrollDistance = getScrollDistance(view);
        if (scrollDistance != 0)
        {
            smoothScrollBy(scrollDistance, 0);
        }
    }

    /**
     * Positive means the item sits right of center, and smoothScrollBy moves content left.
     * Example: width 1080 and a 400-wide item at x 700 give 900 - 540 = 360.
     */
    private int getScrollDistance(View view)
    {
        int itemWidth = getChildAt(0).getMeasuredWidth();
        int centerX = getMeasuredWidth() / 2;
        int itemCenterX = (int) view.getX();
        itemCenterX += itemWidth / 2;
        return itemCenterX - centerX;
    }

    /**
     * The first item gets a start margin and the last an end margin of half this view's width, so
     * each can be centered. Every other child gets zero margins, which also resets recycled views.
     * With one item, both apply. On API 17 and up, start/end are set to match the left/right
     * values.
     */
    private void setMarginsForChild(View child)
    {
        int lastItemPosition = getLayoutManager().getItemCount() - 1;
        int childLocation = getChildPosition(child);
        int margin = 0;
        if (childLocation == 0)
        {
            margin = getMeasuredWidth() / 2;
        }
        int marginEnd = 0;
        if (childLocation == lastItemPosition)
        {
            marginEnd = getMeasuredWidth() / 2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            ((MarginLayoutParams) child.getLayoutParams()).setMarginStart(margin);
            ((MarginLayoutParams) child.getLayoutParams()).setMarginEnd(marginEnd);
        }
        ((MarginLayoutParams) child.getLayoutParams()).setMargins(margin, 0, marginEnd, 0);
        child.requestLayout();
    }

    public void smoothUserScrollBy(int dx, int dy)
    {
        // Marks the scroll as user-initiated so the center view is snapped
        // once scrolling becomes idle.
        mUserScrolling = true;
        smoothScrollBy(dx, dy);
    }

    /**
     * Method that is called when a view in the RecyclerView has snapped to the center
     *
     * position Position of the view in the layout manager
     */
    public void snappedToCenter(int position)
    {
        // Listeners are called in the order they were added, on the caller's thread.
        for (RecyclerViewSnapListener snapListener : snapListeners)
        {
            snapListener.snappedToCenter(position);
        }

    }

    /**
     * Updates the margins and, if enabled, the scale of each child.
     */
    private void updateViews()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            setMarginsForChild(child);

            if (mScaleUnfocusedViews){
                float percentageFromCenter = getPercentageFromCenter(child);

                // Centered children keep scale 1; scale drops by 0.7 per unit of the ratio, so the
                // 0.383 example gives about 0.73.
                float scale = 1-(0.7f * percentageFromCenter);

                child.setScaleX(scale);
                child.setScaleY(scale);
            }


        }
    }

    /**
     * A listener added twice is notified twice.
     */
    List<RecyclerViewSnapListener> snapListeners = new ArrayList<RecyclerViewSnapListener>();
    public void addSnappedToCenterListener(RecyclerViewSnapListener listener)
    {
        snapListeners.add(listener);
    }

    public void clearSnappedToCenterListeners()
    {
        snapListeners.clear();
    }


    /**
     * Two events less than 20 ms apart, while dragging during a settle, count as the user taking
     * over a fling, so the next idle snaps. A finger lift on a side child with no user scroll
     * active snaps that child and consumes the event. Everything else passes through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!mSnapEnabled)
            return super.dispatchTouchEvent(ev);

        long newTime = System.currentTimeMillis();
        if (mScrolling && mScrollState == SCROLL_STATE_DRAGGING && newTime - lastScrollTime < MINIMUM_SCROLL_EVENT_OFFSET_MS)
        {
            mUserScrolling = true;
        }
        lastScrollTime = newTime;

        View centerView = getCenterView();
        View touchedView = getChildClosestToPosition((int) ev.getX());

        if (mUserScrolling || ev.getAction() != MotionEvent.ACTION_UP || touchedView == centerView)
        {
            return super.dispatchTouchEvent(ev);
        }
        else
        {
            scrollToView(touchedView);
            return true;
        }
    }



}
