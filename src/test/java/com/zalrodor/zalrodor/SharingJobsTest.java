/*
 * Signs in, opens the share screen and taps each song and station share label, checking that each
 * pair gives its "coming soon" toast and that no activity started meanwhile carries an intent
 * action.
 */
package com.zalrodor.zalrodor;

import android.content.Intent;

import com.zalrodor.zalrodor.activities.ShareActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 76: every share action of the share screen is still "coming soon" and shares nothing. */
public class SharingJobsTest extends SignedInTest {

    @Test
    public void sharingIsComingSoon() {
        atMenu();
        ShareActivity share = start(ShareActivity.class, new Intent());
        // find matches only a TextView whose text equals the label and that is shown.
        tap(find(share.getWindow().getDecorView(), share.getString(R.string.lbl_share_song_on_facebook)));
        tap(find(share.getWindow().getDecorView(), share.getString(R.string.lbl_share_song)));
        assertTrue(toastShows(R.string.sharing_song_coming_soon));
        tap(find(share.getWindow().getDecorView(), share.getString(R.string.lbl_share_station_on_facebook)));
        tap(find(share.getWindow().getDecorView(), share.getString(R.string.lbl_share_station)));
        assertTrue(toastShows(R.string.sharing_station_coming_soon));
        // getNextStartedActivity removes each queued intent, so this loop empties the queue.
        while (Shadows.shadowOf(app()).peekNextStartedActivity() != null) {
            assertNull(Shadows.shadowOf(app()).getNextStartedActivity().getAction());
        }
    }
}
