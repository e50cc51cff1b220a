/*
 * Drives the sleep timer and alarm clock screens by tapping. Each test then reads the alarm
 * manager's schedule to find the alarm whose PendingIntent targets a given receiver, and fires it
 * to check what the app does next. setAlarm, alarms and alarmFor are shared by the tests. setAlarm
 * goes through the time picker and the on switch. alarmFor scans the scheduled alarms of the alarm
 * manager that alarms returns for a context. Each test starts from the signed-in menu.
 */
package com.zalrodor.zalrodor;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.host.Host;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.activities.SettingsActivity;
import com.zalrodor.zalrodor.activities.TrackOptionsActivity;
import com.zalrodor.zalrodor.activities.UserProfileActivity;
import com.zalrodor.zalrodor.fragments.CustomPlaylistListFragment;
import com.zalrodor.zalrodor.services.AlarmClockReceiver;
import com.zalrodor.zalrodor.services.SleepTimerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 73-75: the sleep timer and the alarm clock, whose alarms are fired through the alarm manager. */
public class ClockJobsTest extends SignedInTest {

    @Test
    public void sleepTimerStopsPlayback() {
        MenuActivity menu = atMenu();
        // Playback must be running first, since the test later checks that the timer stops it.
        assertTrue(Host.waitFor(() -> Managers.getPlaybackManager().isPlaying(), WAIT));
        tap(menu.findViewById(R.id.btnProfile));
        UserProfileActivity profile = start(UserProfileActivity.class, nextStarted(UserProfileActivity.class));
        tap(profile.findViewById(R.id.userProfileSleepTimer));
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(SettingsActivity.class));
        assertTrue(shown(settings, R.id.grvSleepTimers));
        GridView times = (GridView) settings.findViewById(R.id.grvSleepTimers);
        long before = System.currentTimeMillis();
        // Clicks grid position 1, the second tile. The check below expects it to schedule the
        // alarm 30 minutes ahead.
        times.performItemClick(times.getChildAt(1), 1, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(settings, SleepTimerReceiver.class);
        // The one-minute delta allows for time passing between the clock read and the scheduling.
        // With before = T, the trigger must lie within T + 1,800,000 ± 60,000 ms.
        assertEquals(before + 30 * 60000, alarm.getTriggerAtMs(), 60000);
        // Opened again, the screen cancels the timer picked before, and picks it anew. The alarm service
        // is the device's one, whichever screen asks for it.
        tap(profile.findViewById(R.id.userProfileSleepTimer));
        // Built but not yet set up, so its alarm service can be replaced before onCreate asks for
        // it.
        ActivityController<SettingsActivity> reopened = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class));
        Context base = reopened.get().getBaseContext();
        // The activity's base context may be wrapped several times; unwrapping reaches the
        // ContextImpl, whose shadow holds the system services set by tests.
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.ALARM_SERVICE, settings.getSystemService(Context.ALARM_SERVICE));
        // setup runs onCreate only now, with the first screen's alarm manager, so this screen sees
        // and can cancel the alarm scheduled earlier.
        SettingsActivity again = reopened.setup().get();
        assertTrue(shown(again, R.id.txtCancel));
        tap(again.findViewById(R.id.txtCancel));
        // Read through the first screen's manager, the same instance the reopened screen now uses.
        assertNull(alarmFor(settings, SleepTimerReceiver.class));
        times = (GridView) again.findViewById(R.id.grvSleepTimers);
        times.performItemClick(times.getChildAt(1), 1, 1);
        // Fires the alarm at once instead of waiting 30 minutes; its broadcast goes to
        // SleepTimerReceiver.
        alarms(again).fireAlarm(alarmFor(again, SleepTimerReceiver.class));
        assertTrue(Host.waitFor(() -> !Managers.getPlaybackManager().isPlaying(), WAIT));
        // After stopping, the app starts SettingsActivity with FRAGMENT_TYPE 17. The 0 default
        // would fail the check if the extra were missing.
        assertEquals(17, nextStarted(SettingsActivity.class).getIntExtra(SettingsActivity.FRAGMENT_TYPE, 0));
    }

    @Test
    public void setAlarmClock() {
        atMenu();
        // Opened directly with FRAGMENT_TYPE 18; the alarm views used below are expected on this
        // screen.
        SettingsActivity settings = start(SettingsActivity.class, new Intent().putExtra(SettingsActivity.FRAGMENT_TYPE, 18));
        // the hour after midnight reads as 12 AM
        setAlarm(settings, 0, 30);
        // Hour 0 must read as 12, with AM shown in its own view.
        assertEquals("12:30 AM", ((TextView) settings.findViewById(R.id.txtAlarmTime)).getText() + " "
                + ((TextView) settings.findViewById(R.id.txtAlarmTimeAMPM)).getText());
        // Only a holder for the calendar math; its time is replaced below with the trigger time.
        Calendar at = Calendar.getInstance();
        ShadowAlarmManager.ScheduledAlarm alarm = setAlarm(settings, 7, 15);
        // the alarm wakes the device
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar.getInstance uses the default time zone, so hour and minute are read in local
        // time, as picked.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // With the hour and minute fixed at 7:15, a trigger in the future means the next 7:15,
        // which is tomorrow if today's has passed.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(shown(settings, R.id.spnSnoozeTime));
        ((Spinner) settings.findViewById(R.id.spnSnoozeTime)).setSelection(2);
        // Fires the alarm clock alarm now rather than at 7:15.
        alarms(settings).fireAlarm(alarmFor(settings, AlarmClockReceiver.class));
        Intent reopen = nextStarted(SettingsActivity.class);
        assertNotNull(reopen);
        // Once fired, the alarm reads as inactive (0) in the preferences.
        assertEquals(0, Managers.getPreferencesManager().getAlarmClockIsActive());
        // Reopened, the screen keeps the snooze picked, and its "choose" links open the user's playlists.
        SettingsActivity again = start(SettingsActivity.class, reopen);
        Spinner snooze = (Spinner) again.findViewById(R.id.spnSnoozeTime);
        // Spinner position 2 is paired here with a stored snooze of 20. The condition is polled
        // because the reopened screen fills in the spinner after it starts.
        assertTrue(Host.waitFor(() -> snooze.getSelectedItemPosition() == 2 && Managers.getPreferencesManager().getAlarmClockSnooze() == 20, WAIT));
        // Each of the three links is tapped from the same reopened screen and must start
        // CustomPlaylistActivity showing the playlist list fragment.
        for (int link : new int[] {R.id.txtAlarmPlaylistChoose, R.id.ibtPlaylist, R.id.ibtTracksCustomPlaylist}) {
            assertTrue(shown(again, link));
            tap(again.findViewById(link));
            CustomPlaylistActivity playlists = start(CustomPlaylistActivity.class, nextStarted(CustomPlaylistActivity.class));
            assertTrue(Host.waitFor(() -> playlists.getSupportFragmentManager().findFragmentById(R.id.playlist_fragment) instanceof CustomPlaylistListFragment, WAIT));
        }
    }

    @Test
    public void addTrackToAlarm() {
        atMenu();
        // Track options for track T05, with the intent built by OfflineJobsTest.
        TrackOptionsActivity options = start(TrackOptionsActivity.class, OfflineJobsTest.track("T05", "A02"));
        assertTrue(shown(options, R.id.addTrackToAlarmClockLayout));
        tap(options.findViewById(R.id.addTrackToAlarmClockLayout));
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(SettingsActivity.class));
        // The alarm screen opened from track options must already list the track's row, "Old
        // Letters", before any alarm is set.
        assertNotNull(row(settings, "Old Letters"));
        // The alarm that setAlarm returns is fired at once, so it need not wait for 6:00.
        alarms(settings).fireAlarm(setAlarm(settings, 6, 0));
        // The song picked for the alarm, T05, must be the one playing.
        assertTrue(Host.waitFor(() -> Managers.getPlaybackManager().isPlaying()
                && "T05".equals(Managers.getPlaybackManager().getCurrentTrackGuid()), WAIT));
    }

    /** Picks the time on the alarm screen and switches the alarm on; returns the alarm it schedules. */
    static ShadowAlarmManager.ScheduledAlarm setAlarm(SettingsActivity settings, int hour, int minute) {
        assertTrue(shown(settings, R.id.txtAlarmTime));
        tap(settings.findViewById(R.id.txtAlarmTime));
        // The tap is expected to have opened the time picker as the latest dialog; the cast fails
        // otherwise.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button commits the picked time, and only then is the switch turned on.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ((Switch) settings.findViewById(R.id.swtAlarmOnOff)).setChecked(true);
        // Null if switching on scheduled nothing for AlarmClockReceiver; callers then pass that
        // null on.
        return alarmFor(settings, AlarmClockReceiver.class);
    }

    static ShadowAlarmManager alarms(Context context) {
        // Each context is asked for its own alarm manager. That is why sleepTimerStopsPlayback
        // gives the reopened screen the first screen's manager.
        return Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm that broadcasts to the receiver, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        // The first match in the shadow's list is returned, and later alarms for the same receiver
        // are not seen.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose saved intent names no component are skipped; the rest are compared by
            // fully qualified class name.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
