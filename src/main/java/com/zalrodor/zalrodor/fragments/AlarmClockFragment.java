/*
 * Lets the user set up an alarm: its time, snooze length, on/off switch, and three horizontal
 * lists of recently chosen stations, playlists and tracks, all kept in the preferences manager
 * reached through Managers. When arguments name a content ID, onCreate puts it at the front of
 * that kind's comma-separated recent list and marks it as the alarm content. onResume then
 * rebuilds every control from the stored values, and three loaders fetch each list's items
 * asynchronously and install adapters when the answers arrive. Turning the switch on schedules a
 * broadcast to AlarmClockReceiver at the next occurrence of the stored hour and minute; turning it
 * off cancels that broadcast and clears the stored time. Tapping an item in any list stores its
 * ID, kind and position as the alarm content and refreshes all three lists.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.controls.RecyclerItemClickListener;
import com.zalrodor.components.controls.SnappingRecyclerView;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.GetSongManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaylistManager;
import com.zalrodor.components.models.AlarmClockItemModel;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.BrowseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.AlarmClockAdapter;
import com.zalrodor.zalrodor.services.AlarmClockReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save Alarm parameters to SharedPreference
 * <p>
 * Start Alarm according to show time
 * <p>
 * User can change:
 * -Alarm Time
 * -Music Station
 * -Music Playlist
 * -Music Song
 * -Alarm snooze
 */
public class AlarmClockFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(AlarmClockFragment.class.getSimpleName());
    /**
     * Argument keys read by onCreate; a content ID of "-1" means there is no content to add.
     */
    public static final String ALARM_TYPE = "ALARM_TYPE";
    public static final String ALARM_CONTENT_ID = "ALARM_CONTENT_ID";
    public static final String ALARM_SNOOZE = "ALARM_SNOOZE";

    /**
     * Values of ALARM_TYPE; they are also stored as the alarm media content type and passed to
     * AlarmClockAdapter so each adapter knows which list it serves.
     */
    public static final String STATION_KEY = "STATION_KEY";
    public static final String PLAYLIST_KEY = "PLAYLIST_KEY";
    public static final String TRACK_KEY = "TRACK_KEY";

    private View view;
    private AQuery aq;
    /**
     * Static, so the last chosen snooze length is shared across instances; the spinner listener
     * writes it together with the stored preference.
     */
    public static int iSnoozeTime;

    /**
     * Each list backs one adapter, and the item click listeners index into it by row position, so
     * the rows and the list entries must stay in the same order.
     */
    private ArrayList<AlarmClockItemModel> arrPlaylistItems = new ArrayList<>();
    private ArrayList<AlarmClockItemModel> arrStationItems = new ArrayList<>();
    private ArrayList<AlarmClockItemModel> arrTrackItems = new ArrayList<>();

    /**
     * Rebuilt on every switch change with the same intent and request code, so cancelling finds
     * the broadcast that was scheduled.
     */
    private PendingIntent pendingIntent;
    BaseActivity activity;
    String alarmType;
    String contentId;
    AlarmManager alarmManager;
    /**
     * Number of station requests that have answered, whether they succeeded or failed; the station
     * adapter is installed once it reaches the number of split IDs.
     */
    int loadedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the switch listener, which schedules and cancels the alarm broadcast through
        // it.
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        // Alarm call by previous Fragment with parameters
        Bundle bundle = getArguments();
        // Without arguments nothing is recorded and the stored content stays as it was.
        if (bundle != null) {
            alarmType = bundle.getString(ALARM_TYPE);
            contentId = bundle.getString(ALARM_CONTENT_ID);
            bundle.getString(ALARM_SNOOZE);

            // A "-1" content ID leaves the stored lists and the selected content untouched.
            if (alarmType != null && !contentId.equalsIgnoreCase("-1")) {
                switch (alarmType) {
                    case STATION_KEY:
                        // Each case moves the new ID to the front of its kind's recent list,
                        // stores the list back, and records which kind the alarm now plays.
                        String previousStationList = Managers.getPreferencesManager().getAlarmClockStationCollection();
                        String newStationList = concatItems(previousStationList, contentId);
                        Managers.getPreferencesManager().setAlarmClockStationCollection(newStationList);
                        Managers.getPreferencesManager().setAlarmClockMediaContentType(STATION_KEY);
                        break;

                    case PLAYLIST_KEY:
                        String previousPlaylistList = Managers.getPreferencesManager().getAlarmClockPlaylistCollection();
                        String newPlaylistList = concatItems(previousPlaylistList, contentId);
                        Managers.getPreferencesManager().setAlarmClockPlaylistCollection(newPlaylistList);
                        Managers.getPreferencesManager().setAlarmClockMediaContentType(PLAYLIST_KEY);
                        break;

                    case TRACK_KEY:
                        String previousTrackList = Managers.getPreferencesManager().getAlarmClockTrackCollection();
                        String newTrackList = concatItems(previousTrackList, contentId);
                        Managers.getPreferencesManager().setAlarmClockTrackCollection(newTrackList);
                        Managers.getPreferencesManager().setAlarmClockMediaContentType(TRACK_KEY);
                        break;

                    default:
                        // An unknown type returns before the content ID and list position below
                        // are stored.
                        return;
                }
                // Position 0 is stored because concatItems always puts the new ID first in its
                // list.
                Managers.getPreferencesManager().setAlarmClockMediaContentID(contentId);
                Managers.getPreferencesManager().setAlarmClockMediaHorizontalListPosition(0);
            }
        }
    }

    // Add still not exist content ID to a already existed String that is splat by ','
    private String concatItems(String previousList, String currentItem) {
        // The counter keeps at most four earlier IDs, so a list never grows beyond five. Example:
        // previous "7,3,9,12,15" and current "9" give "9,7,3,12,15": 9 starts the result, its old
        // copy is skipped, and 7, 3, 12 and 15 fill the four slots. An empty previous list splits
        // into one empty entry, which is skipped, so the result is just the current ID.
        int counter = 0;
        String outCome = currentItem;
        String[] splitList = previousList.split(",");
        for (String item : splitList) {
            if (!item.isEmpty() && !item.equalsIgnoreCase(currentItem) && counter < 4) {
                outCome += "," + item;
                counter++;
            }

        }
        return outCome;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        // Not attached here; the fragment framework adds the returned view to the container.
        view = inflater.inflate(R.layout.fragment_alarm_clock, container, false);
        aq = new AQuery(getActivity());
        // Kept in a field; the load callbacks report network status and sneak-peek expiry
        // through it.
        activity = ((BaseActivity) getActivity());
        // navBarView comes from BaseFragment; when it exists, this screen takes over its back
        // button, menu button and title.
        if (navBarView != null) {
            // Show menu in navigation bar
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back goes through the activity, so the usual back-stack handling decides
                    // where the user lands.
                    getActivity().onBackPressed();
                }
            });
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            // Shows the menu image in place of the action text and hides the view selector, which
            // this screen does not use.
            AQuery navBar = new AQuery(navBarView);
            navBar.id(R.id.navBarActionText).visibility(View.GONE);
            navBar.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            navBar.id(R.id.navBarActionImage).image(R.drawable.menu);
            navBar.id(R.id.navBarTitle).text(getString(R.string.alarm_clock));
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            navBar.id(R.id.viewSelectorLayout).visibility(View.GONE);
            ((ImageView) aq.id(R.id.fullscreen_content).getView()).setImageResource(R.drawable.for_you_afternoon);
            ((ImageView) aq.id(R.id.fullscreen_content).getView()).setAlpha(0.7f);
        }

        // The controls are wired later in onResume rather than here.
        return view;
    }

    /**
     * Nothing to do here, because the nav bar action button already gets its own listener in
     * onCreateView.
     */
    @Override
    public void onActionClicked(View actionClickedView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so recent lists and a time stored while another activity was in
        // front appear when the user returns.
        initControls();
    }


    private void initControls() {
        // Labels run parallel to snoozeListInteger; index i of one matches index i of the other.
        String snoozeList[] = {"5 " + getString(R.string.minutes_abbreviated), "10 " + getString(R.string.minutes_abbreviated),
                "20 " + getString(R.string.minutes_abbreviated), "60 " + getString(R.string.minutes_abbreviated)};
        Spinner snoozeSpinner = (Spinner) aq.id(R.id.spnSnoozeTime).getView();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_snooze_item, snoozeList);
        adapter.setDropDownViewResource(R.layout.spinner_snooze_dropdown_item);
        snoozeSpinner.setAdapter(adapter);

        // Kept in ascending order, as Arrays.binarySearch on the next line requires. A stored
        // value not in the array, such as 15, gives -(2)-1 = -3, which is also clamped to index 0.
        final int snoozeListInteger[] = {5, 10, 20, 60};
        // The stored value is shown again; with none stored yet (-1), the first entry is.
        snoozeSpinner.setSelection(Math.max(0, Arrays.binarySearch(snoozeListInteger, Managers.getPreferencesManager().getAlarmClockSnooze())));
        // The spinner also reports its first selection once laid out, which writes the shown value
        // back and sets iSnoozeTime.
        snoozeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the minute values directly, e.g. pos 2 stores 20.
                iSnoozeTime = snoozeListInteger[pos];
                Managers.getPreferencesManager().setAlarmClockSnooze(iSnoozeTime);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Set Switch status according to is alarm active
        if (Managers.getPreferencesManager().getAlarmClockIsActive() == 1) {
            ((Switch) aq.id(R.id.swtAlarmOnOff).getView()).setChecked(true);
            // The switch state is restored before its listener is attached below, so on first show
            // this does not reschedule the alarm; only the background is set from the stored time.
            setAlarmBackground(getPresetTimeFromSharedPreference());
        } else {
            ((Switch) aq.id(R.id.swtAlarmOnOff).getView()).setChecked(false);
        }

        ((Switch) aq.id(R.id.swtAlarmOnOff).getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking schedules the alarm only if a time was stored; -1 in either the hour or
                // the minute means no time has been picked.
                if (isChecked) {
                    logger.info("Alarm Started");
                    if (Managers.getPreferencesManager().getAlarmClockSelectedTimeHour() != -1 && Managers.getPreferencesManager().getAlarmClockSelectedTimeMinute() != -1) {

                        // Today at the stored hour and minute, or tomorrow if that moment has
                        // already passed.
                        Calendar gCalendar = getPresetTimeFromSharedPreference();

                        setAlarmBackground(gCalendar);

                        Intent alarmIntent = new Intent(getContext(), AlarmClockReceiver.class);
                        // Setting and cancelling both build the same intent with request code 0,
                        // so cancel matches the PendingIntent registered here. Setting again with
                        // a matching PendingIntent replaces the earlier alarm, so at most one is
                        // pending. An RTC_WAKEUP alarm wakes a sleeping device when it goes
                        // off.
                        pendingIntent = PendingIntent.getBroadcast(getContext(), 0, alarmIntent, 0);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, gCalendar.getTimeInMillis(), pendingIntent);
                        // Flag 1 is what initControls reads to show the switch as on.
                        Managers.getPreferencesManager().setAlarmClockIsActive(1);
                    } else {
                        // With no time picked, the switch is flipped back off, which calls this
                        // listener again with false and runs the cancel branch.
                        displayToastMessage(getActivity(), getString(R.string.alarm_select_time));
                        ((Switch) aq.id(R.id.swtAlarmOnOff).getView()).setChecked(false);
                    }

                } else {
                    // Builds the same broadcast PendingIntent as the set branch so that cancel
                    // removes the scheduled alarm.
                    Intent alarmIntent = new Intent(getContext(), AlarmClockReceiver.class);
                    pendingIntent = PendingIntent.getBroadcast(getContext(), 0, alarmIntent, 0);
                    alarmManager.cancel(pendingIntent);
                    Managers.getPreferencesManager().setAlarmClockIsActive(0);
                    // Clearing the time makes the display fall back to the current time, and the
                    // switch refuses to turn on until a new time is picked.
                    Managers.getPreferencesManager().setAlarmClockSelectedTimeMinute(-1);
                    Managers.getPreferencesManager().setAlarmClockSelectedTimeHour(-1);
                    logger.info("Alarm Stopped");
                }

            }
        });

        // Fills the time and AM/PM text before the lists below are built.
        setTextViewTimeFromPreferenceManager();

        ((TextView) aq.id(R.id.txtAlarmTime).getView()).setOnClickListener(new View.OnClickListener() {

            // Looked up once, when the listener is created.
            TextView updateTextView = (TextView) aq.id(R.id.txtAlarmTime).getView();

            @Override
            public void onClick(View v) {
                // The picker opens at the current time, not at the stored one, and uses a 12-hour
                // view (the last argument is false).
                Calendar mcurrentTime = Calendar.getInstance();

                TimePickerDialog timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Only stores the time; the alarm is not rescheduled here, so the user
                        // must turn the switch on again.
                        Managers.getPreferencesManager().setAlarmClockSelectedTimeHour(selectedHour);
                        Managers.getPreferencesManager().setAlarmClockSelectedTimeMinute(selectedMinute);
                        // Redraws the time text from the values just stored.
                        setTextViewTimeFromPreferenceManager();

                    }
                }, mcurrentTime.getTime().getHours(), mcurrentTime.getTime().getMinutes(), false);

                // The dialog does not block, so the switch turns off at once: any pending alarm is
                // cancelled and the stored time cleared before the user picks the new one.
                timePicker.show();
                ((Switch) aq.id(R.id.swtAlarmOnOff).getView()).setChecked(false);

            }
        });

        ((TextView) aq.id(R.id.txtAlarmStationChoose).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The station and track choose links both open BrowseActivity; the playlist link
                // opens CustomPlaylistActivity.
                Intent browseStation = new Intent(PartnerApplication.getContext(), BrowseActivity.class);
                startActivity(browseStation);
            }
        });
        ((TextView) aq.id(R.id.txtAlarmPlaylistChoose).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickPlaylistIntent = new Intent(PartnerApplication.getContext(), CustomPlaylistActivity.class);
                pickPlaylistIntent.putExtra("VIEW_ID", 2L);
                startActivity(pickPlaylistIntent);
            }
        });
        ((TextView) aq.id(R.id.txtAlarmTrackChoose).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browseIntent = new Intent(PartnerApplication.getContext(), BrowseActivity.class);
                startActivity(browseIntent);
            }
        });


        // An empty collection means nothing of that kind has been chosen yet: the add button is
        // shown in place of the list.
        String stationCollection = Managers.getPreferencesManager().getAlarmClockStationCollection();
        String playlistCollection = Managers.getPreferencesManager().getAlarmClockPlaylistCollection();
        String trackCollection = Managers.getPreferencesManager().getAlarmClockTrackCollection();

        // Empty case: the add button opens the picker and the list stays hidden.
        if (stationCollection.equalsIgnoreCase("")) {
            ((ImageButton) aq.id(R.id.ibtStation).getView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addStationIntent = new Intent(PartnerApplication.getContext(), BrowseActivity.class);
                    startActivity(addStationIntent);
                }
            });
            ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).setVisibility(View.GONE);
            ((ImageButton) aq.id(R.id.ibtStation).getView()).setVisibility(View.VISIBLE);
        } else {
            ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).setVisibility(View.VISIBLE);
            ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            // The tapped row becomes the alarm content; its position is stored
                            // too.
                            Managers.getPreferencesManager().setAlarmClockMediaContentID(arrStationItems.get(position).getItemID());
                            Managers.getPreferencesManager().setAlarmClockMediaContentType(STATION_KEY);
                            Managers.getPreferencesManager().setAlarmClockMediaHorizontalListPosition(position);

                            // All three adapters are refreshed, since a tap in one list can change
                            // the selection shown in the other two.
                            if (((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter().notifyDataSetChanged();
                            }
                            if (((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter().notifyDataSetChanged();
                            }
                            if (((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter().notifyDataSetChanged();
                            }
                        }
                    }));
            ((ImageButton) aq.id(R.id.ibtStation).getView()).setVisibility(View.GONE);
            // The list stays visible while the stations load; an adapter is set only once every
            // request has answered.
            loadAlarmStations(stationCollection);
        }

        if (playlistCollection.equalsIgnoreCase("")) {
            ((ImageButton) aq.id(R.id.ibtPlaylist).getView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickPlaylistIntent = new Intent(PartnerApplication.getContext(), CustomPlaylistActivity.class);
                    pickPlaylistIntent.putExtra("VIEW_ID", 2L);
                    startActivity(pickPlaylistIntent);
                }
            });
            ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).setVisibility(View.GONE);
            ((ImageButton) aq.id(R.id.ibtPlaylist).getView()).setVisibility(View.VISIBLE);
        } else {
            ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).setVisibility(View.VISIBLE);
            ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            Managers.getPreferencesManager().setAlarmClockMediaContentID(arrPlaylistItems.get(position).getItemID());
                            Managers.getPreferencesManager().setAlarmClockMediaContentType(PLAYLIST_KEY);
                            Managers.getPreferencesManager().setAlarmClockMediaHorizontalListPosition(position);

                            if (((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter().notifyDataSetChanged();
                            }
                            if (((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter().notifyDataSetChanged();
                            }
                            if (((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter() != null) {
                                ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter().notifyDataSetChanged();
                            }
                        }
                    }));
            ((ImageButton) aq.id(R.id.ibtPlaylist).getView()).setVisibility(View.GONE);
            // Only stored playlist IDs that are still among the user's custom playlists are shown.
            loadAlarmPlaylists(playlistCollection);
        }

        if (trackCollection.equalsIgnoreCase("")) {
            ((ImageButton) aq.id(R.id.ibtTracksBrowse).getView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browseIntent = new Intent(PartnerApplication.getContext(), BrowseActivity.class);
                    startActivity(browseIntent);

                }
            });
            ((ImageButton) aq.id(R.id.ibtTracksCustomPlaylist).getView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickPlaylistIntent = new Intent(PartnerApplication.getContext(), CustomPlaylistActivity.class);
                    pickPlaylistIntent.putExtra("VIEW_ID", 2L);
                    startActivity(pickPlaylistIntent);
                }
            });

            ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).setVisibility(View.GONE);
            ((ImageButton) aq.id(R.id.ibtTracksCustomPlaylist).getView()).setVisibility(View.VISIBLE);
            ((ImageButton) aq.id(R.id.ibtTracksBrowse).getView()).setVisibility(View.VISIBLE);
        } else {
            ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).setVisibility(View.VISIBLE);
            ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A negative position is ignored before indexing arrTrackItems.
                            if (position >= 0) {
                                Managers.getPreferencesManager().setAlarmClockMediaContentID(arrTrackItems.get(position).getItemID());
                                Managers.getPreferencesManager().setAlarmClockMediaContentType(TRACK_KEY);
                                Managers.getPreferencesManager().setAlarmClockMediaHorizontalListPosition(position);

                                if (((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter() != null) {
                                    ((SnappingRecyclerView) aq.id(R.id.srvStation).getView()).getAdapter().notifyDataSetChanged();
                                }
                                if (((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter() != null) {
                                    ((SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView()).getAdapter().notifyDataSetChanged();
                                }
                                if (((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter() != null) {
                                    ((SnappingRecyclerView) aq.id(R.id.srvTrack).getView()).getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }));
            ((ImageButton) aq.id(R.id.ibtTracksBrowse).getView()).setVisibility(View.GONE);
            ((ImageButton) aq.id(R.id.ibtTracksCustomPlaylist).getView()).setVisibility(View.GONE);
            // Both track add buttons are hidden while the list is shown.
            loadAlarmTracks(trackCollection);
        }
    }

    /**
     * Fetches all of the user's custom playlists in one request, then keeps only the IDs in
     * playlistCollection, in the order they are stored there.
     */
    private void loadAlarmPlaylists(final String playlistCollection) {
        final SnappingRecyclerView rvPlaylist = (SnappingRecyclerView) aq.id(R.id.srvPlaylist).getView();
        // Nothing is requested if the list view is not found.
        if (rvPlaylist != null) {
            Managers.getCustomPlaylistManager().getCustomPlaylists(false, "", new CustomPlaylistManager.CustomPlaylistResponseListener() {
                @Override
                public void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel playlist) {
                    // The single-playlist answer only updates the network status; this screen uses
                    // the map answer.
                    activity.setNetworkStatus(true);
                }

                @Override
                public void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> playlist) {

                    // Cleared first so a repeated load on a later resume does not duplicate rows.
                    arrPlaylistItems.clear();
                    String playlistArray[] = playlistCollection.split(",");
                    for (String playlistArrayItem : playlistArray) {
                        // Empty entries and IDs missing from the answer are skipped. Example:
                        // "4,9" with only 9 in the map gives one row. A non-numeric entry makes
                        // Integer.parseInt throw NumberFormatException.
                        if (!playlistArrayItem.isEmpty() && playlist.containsKey(Integer.parseInt(playlistArrayItem))) {
                            CustomPlaylistModel customPlaylistModel = playlist.get(Integer.parseInt(playlistArrayItem));
                            // Playlists carry their covers rather than a single image, so the
                            // image argument is null.
                            AlarmClockItemModel item = new AlarmClockItemModel(customPlaylistModel.getName(), null, String.valueOf(customPlaylistModel.getId()), customPlaylistModel.getCovers());
                            arrPlaylistItems.add(item);
                        }
                    }
                    // A new horizontal layout manager and adapter are installed on each load; the
                    // adapter shares arrPlaylistItems with the click listener.
                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvPlaylist.setLayoutManager(manager);
                    AlarmClockAdapter mAdapter = new AlarmClockAdapter(arrPlaylistItems, getContext(), PLAYLIST_KEY);
                    rvPlaylist.setAdapter(mAdapter);
                    activity.setNetworkStatus(true);

                }

                @Override
                public void onCustomPlaylistResponseListenerFailure(String errorMessage) {

                }

                @Override
                public void networkUnavailable() {
                    // Lets the activity show that the network is unavailable.
                    activity.setNetworkStatus(false);
                }

                @Override
                public void onSneakPeekExpired() {
                    activity.sneakPeekExpired();
                }
            }, 0);
        }
    }

    /**
     * Sends one request per stored station ID and appends each result as it arrives, so rows
     * follow answer order, not stored order.
     */
    private void loadAlarmStations(String items) {
        final String[] itemArray = items.split(",");
        arrStationItems.clear();
        // Both reset so that counting starts over on every resume.
        loadedCount = 0;
        for (String stationId : itemArray) {
            if (!stationId.isEmpty()) {
                Managers.getPlaylistManager().loadPlaylistV2(Integer.parseInt(stationId), new PlaylistManager.LoadPlaylistCallback() {

                    @Override
                    public void onSuccess(PlaylistModel playlist) {

                        // Counted on success and on failure alike. Example: "3,7" sends two
                        // requests; the first answer brings the count to 1 and installs nothing,
                        // and the second brings it to 2 and installs the adapter with whichever
                        // stations succeeded.
                        loadedCount++;
                        AlarmClockItemModel item = new AlarmClockItemModel(playlist.getName(), playlist.getCoverImage(), String.valueOf(playlist.getId()), null);
                        arrStationItems.add(item);
                        // Compared with the split array length, so an adapter is only set after
                        // the last answer.
                        if (loadedCount >= itemArray.length) {
                            final SnappingRecyclerView rvStationItems = (SnappingRecyclerView) aq.id(R.id.srvStation).getView();
                            if (rvStationItems != null) {
                                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                rvStationItems.setLayoutManager(manager);
                                AlarmClockAdapter mAdapter = new AlarmClockAdapter(arrStationItems, getContext(), STATION_KEY);
                                rvStationItems.setAdapter(mAdapter);
                            }
                        }
                        // Each success marks the network as available, even before the last
                        // answer.
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Failures count too, so one failed station does not keep the list from
                        // ever being shown.
                        loadedCount++;

                        if (loadedCount >= itemArray.length) {
                            final SnappingRecyclerView rvStationItems = (SnappingRecyclerView) aq.id(R.id.srvStation).getView();
                            LinearLayoutManager stationManager = new LinearLayoutManager(getContext());
                            stationManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            rvStationItems.setLayoutManager(stationManager);
                            AlarmClockAdapter mAdapterStation = new AlarmClockAdapter(arrStationItems, getContext(), STATION_KEY);
                            rvStationItems.setAdapter(mAdapterStation);
                        }
                    }

                    @Override
                    public void networkUnavailable() {
                        // Reports the lost connection to the activity held in the field.
                        activity.setNetworkStatus(false);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        ((BaseActivity) getActivity()).sneakPeekExpired();
                    }
                }, 0);
            }
        }
    }


    /**
     * Fetches all stored track GUIDs in one batch request and builds the track list from the
     * returned map.
     */
    private void loadAlarmTracks(final String items) {
        String itemArray[] = items.split(",");

        GetSongManager manager = Managers.getSongManager();
        manager.getMultipleSongsByGuid(itemArray, new GetSongManager.GetSongResponseListener() {
            @Override
            public void onGetSongResponseListenerSuccess(TrackModel track) {

            }

            @Override
            public void onGetSongResponseListenerSuccess(Map<String, TrackModel> trackMap) {
                arrTrackItems.clear();
                // Rows follow the returned map's iteration order, not the order of the stored
                // GUIDs.
                for (Map.Entry<String, TrackModel> entry : trackMap.entrySet()) {
                    TrackModel trackModel = entry.getValue();
                    // Tracks are identified by GUID rather than numeric ID; that string is what a
                    // tap stores as the content ID.
                    AlarmClockItemModel alarmTrackItem = new AlarmClockItemModel(trackModel.getName(), trackModel.getCoverImage(), String.valueOf(trackModel.getGuid()), null);
                    arrTrackItems.add(alarmTrackItem);
                }

                // Nothing is installed if the list view is not found, but the network status is
                // still updated.
                final SnappingRecyclerView rvTrackItems = (SnappingRecyclerView) aq.id(R.id.srvTrack).getView();
                if (rvTrackItems != null) {
                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvTrackItems.setLayoutManager(manager);
                    AlarmClockAdapter mAdapter = new AlarmClockAdapter(arrTrackItems, getContext(), TRACK_KEY);
                    rvTrackItems.setAdapter(mAdapter);
                }
                // Marks the network as available once the batch answer has been handled.
                activity.setNetworkStatus(true);
            }

            @Override
            public void onGetSongResponseListenerFailure(String errorMessage) {

            }

            @Override
            public void networkUnavailable() {
                activity.setNetworkStatus(false);
            }

            @Override
            public void onSneakPeekExpired() {
                ((BaseActivity) getActivity()).sneakPeekExpired();
            }
        }, 0);

    }

    /**
     * Shows the stored alarm time, or the current time if none is stored, as zero-padded 12-hour
     * text plus a separate AM/PM label.
     */
    private void setTextViewTimeFromPreferenceManager() {

        int iAlarmHour = Managers.getPreferencesManager().getAlarmClockSelectedTimeHour();
        int iAlarmMinute = Managers.getPreferencesManager().getAlarmClockSelectedTimeMinute();

        // Either part missing counts as no stored time, so both fall back to the current hour and
        // minute.
        if (iAlarmHour == -1 || iAlarmMinute == -1) {
            Calendar mcurrentTime = Calendar.getInstance();
            iAlarmHour = mcurrentTime.getTime().getHours();
            iAlarmMinute = mcurrentTime.getTime().getMinutes();
        }

        // Converts to 12-hour display: hour 12 stays 12 and is PM, later hours drop by 12, and
        // hour 0 is shown as 12 AM. Example: 13:05 is shown as "01:05" with "PM".
        String sAmPm = iAlarmHour >= 12 ? "PM" : "AM";
        if (iAlarmHour > 12) {
            iAlarmHour -= 12;
        } else if (iAlarmHour == 0) {
            iAlarmHour = 12;
        }

        // Pads to two digits. Example: hour 9, minute 5 gives "09:05".
        String sHour = (iAlarmHour < 10 ? "0" : "") + String.valueOf(iAlarmHour);
        String sMinute = (iAlarmMinute < 10 ? "0" : "") + String.valueOf(iAlarmMinute);

        ((TextView) aq.id(R.id.txtAlarmTime).getView()).setText(sHour + ":" + sMinute);
        ((TextView) aq.id(R.id.txtAlarmTimeAMPM).getView()).setText(sAmPm);
    }

    /**
     * Builds the next occurrence of the stored time; with no stored time it returns the current
     * moment unchanged. Only the hour and minute are set, so the seconds and milliseconds stay at
     * their current values.
     */
    private Calendar getPresetTimeFromSharedPreference() {
        Calendar gCalendar = Calendar.getInstance();
        if (Managers.getPreferencesManager().getAlarmClockSelectedTimeHour() != -1 && Managers.getPreferencesManager().getAlarmClockSelectedTimeMinute() != -1) {
            gCalendar.set(Calendar.HOUR_OF_DAY, Managers.getPreferencesManager().getAlarmClockSelectedTimeHour());
            gCalendar.set(Calendar.MINUTE, Managers.getPreferencesManager().getAlarmClockSelectedTimeMinute());

            // A time already past today moves to tomorrow. Example: at 22:00 a stored 07:30
            // becomes 07:30 the next day.
            if (gCalendar.compareTo(Calendar.getInstance()) < 0)
                gCalendar.add(Calendar.DATE, 1);
        }
        return gCalendar;
    }

    /**
     * Chooses the background image from the alarm hour.
     */
    private void setAlarmBackground(Calendar calendar) {
        // Buckets are: 4–5 dawn, 6–10 morning, 11–13 noon, 14–17 afternoon, 18–19 evening, and
        // 20–3 night. Example: 07:30 gives hour 7 and the morning image.
        int hourCheck = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourCheck >= 4 && hourCheck < 6) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_dawn);
        } else if (hourCheck >= 6 && hourCheck < 11) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_morning);
        } else if (hourCheck >= 11 && hourCheck < 14) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_noon);
        } else if (hourCheck >= 14 && hourCheck < 18) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_afternoon);
        } else if (hourCheck >= 18 && hourCheck < 20) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_evening);
        } else if ((hourCheck >= 20 && hourCheck < 24) || (hourCheck >= 0 && hourCheck < 4)) {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_night);
        } else {
            aq.id(R.id.fullscreen_content).image(R.drawable.for_you_afternoon);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows a short, centred toast built from the app's toast layout with the given text. It is
     * static, so callers only need an activity.
     */
    public static void displayToastMessage(Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The root view is looked up in the given activity, so the toast layout is inflated
        // against that activity's hierarchy.
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextView toastText = (TextView) layout.findViewById(R.id.toastText);
        toastText.setText(message);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
