/*
 * Keeps the timeline's current home view as a position in a fixed sequence of view ids, and stores
 * the home view mode through the preferences manager. Callers move the position with next,
 * previous, switch or reset and read the view id at it. The position is static, so every caller
 * shares it.
 */
package com.zalrodor.components.managers;

import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeViewManager {

    /**
     * Mode values passed to setViewMode and returned by getViewMode.
     */
    public static final int VIEW_TIMELINE = 0x0000001;
    public static final int VIEW_CLASSIC = 0x0000002;
    private static final Logger logger = LoggerFactory.getLogger(HomeViewManager.class);
    /**
     * Static, so every caller reads and moves the same position.
     */
    private static int currentTimelineFragmentPosition = 0;
    private static volatile HomeViewManager _hvm = new HomeViewManager();

    // Non-positive entries are placeholders that are skipped when listing views
    private int[] timelineFragmentSequence =
            {
                    0,
                    R.id.my_playlists_view,
                    R.id.most_played_view,
                    R.id.liked_view,
                    R.id.recent_view,
                    -1,
                    R.id.history_view
            };

    HomeViewManager() {
    }

    public static HomeViewManager getInstance() {
        synchronized (_hvm) {
            return _hvm;
        }
    }

    /**
     * Skips the placeholders, giving the five positive ids in sequence order.
     */
    public ArrayList<Integer> getAllViews() {
        ArrayList<Integer> allViews = new ArrayList<Integer>();
        for (int i = 0; i < timelineFragmentSequence.length; i++) {
            if (timelineFragmentSequence[i] > 0)
                allViews.add(timelineFragmentSequence[i]);
        }
        return allViews;
    }

    public int getCurrentTimelineFragment() {
        // After a reset this returns the placeholder 0 at position 0.
        return timelineFragmentSequence[currentTimelineFragmentPosition];
    }

    public int getCurrentTimelinePosition() {
        return currentTimelineFragmentPosition;
    }

    public int getNextTimelineFragment() {
        // Advances first and then reads; the caller must keep the position inside the seven-slot
        // array.
        return timelineFragmentSequence[++currentTimelineFragmentPosition];
    }

    public int getPreviousTimelineFragment() {
        return timelineFragmentSequence[--currentTimelineFragmentPosition];
    }

    public ArrayList<Integer> getUnselectedViews() {
        ArrayList<Integer> unSelectedViews = new ArrayList<Integer>();
        for (int i = 0; i < timelineFragmentSequence.length; i++) {
            // At position 2 this yields every positive id except most_played_view.
            if (i != currentTimelineFragmentPosition && timelineFragmentSequence[i] > 0)
                unSelectedViews.add(timelineFragmentSequence[i]);
        }
        return unSelectedViews;
    }

    public int getViewMode() {
        return Managers.getPreferencesManager().getCPMode();
    }

    public void resetTimelinePosition() {
        currentTimelineFragmentPosition = 0;
    }

    public void setViewMode(int mode) {
        Managers.getPreferencesManager().setCPMode(mode);
    }

    /**
     * newPos is stored as given and used as an index, so it must be 0 to 6.
     */
    public int switchTimelineFragment(int newPos) {
        currentTimelineFragmentPosition = newPos;
        return timelineFragmentSequence[currentTimelineFragmentPosition];
    }
}
