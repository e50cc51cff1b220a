/*
 * Shows a grid of sleep timer lengths and, when one is picked, schedules a single broadcast to
 * SleepTimerReceiver that many minutes later. onCreate gets the AlarmManager and onCreateView
 * inflates the layout and sets up the navigation bar. onResume calls initControls, which attaches
 * the grid adapter and the click listeners again each time the screen comes back. A pick replaces
 * the pending alarm, colours the picked cell yellow, turns the previously stored cell white, saves
 * the position through the preferences manager and plays a fade on an overlay. The cancel button
 * removes the alarm and sets the stored index back to -1.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.MenuActivity;
import com.zalrodor.zalrodor.adapters.SleepTimerAdapter;
import com.zalrodor.zalrodor.services.SleepTimerReceiver;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepTimerFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(SleepTimerFragment.class.getSimpleName());

    private View view;
    private AQuery aq;
    public static int iSnoozeTime;
    /**
     * Set in onCreate and shared by the pick handler and the cancel handler, so onCreate must run
     * before either click can happen.
     */
    AlarmManager alarmManager;

    /**
     * Kept so a later pick can cancel the alarm scheduled before. It is null until the first pick
     * in this fragment instance.
     */
    private PendingIntent pendingIntent;

    //region Lyfe Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is looked up once per fragment instance and reused for every set and cancel
        // call.
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("onCreateView");
        view = inflater.inflate(R.layout.fragment_sleep_timer, container, false);
        // AQuery is rooted at the activity rather than at the inflated view, so ids are looked up
        // in the activity's view hierarchy.
        aq = new AQuery(getActivity());

        // navBarView comes from BaseFragment; when it is null the bar's buttons and title are left
        // untouched.
        if (navBarView != null) {
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            navBarView.findViewById(R.id.navBarActionButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent menuIntent = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(menuIntent);
                }
            });

            AQuery q = new AQuery(navBarView);
            q.id(R.id.navBarActionText).visibility(View.GONE);
            q.id(R.id.navBarActionImage).visibility(View.VISIBLE);
            q.id(R.id.navBarActionImage).image(R.drawable.menu);
            q.id(R.id.navBarTitle).text(getString(R.string.sleep_timer));
            q.id(R.id.navBarBackImage).image(R.drawable.back);
            q.id(R.id.navBarActionButton).visibility(View.VISIBLE);
            q.id(R.id.viewSelectorLayout).visibility(View.GONE);
        }


        ((ImageView) aq.id(R.id.fullscreen_content).getView()).setImageResource(R.drawable.sleep_timer_background);
        ((ImageView) aq.id(R.id.fullscreen_content).getView()).setAlpha(1f);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the grid gets a new adapter and new listeners each time, while
        // the pendingIntent field keeps its value for as long as this instance lives.
        initControls();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    //endregion Lyfe Cycle

    //region Method
    private void initControls() {

        final GridView grdGrouping = (GridView) aq.id(R.id.grvSleepTimers).getView();

        grdGrouping.setAdapter(new SleepTimerAdapter(getContext()));
        grdGrouping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A second adapter is built only to read the minute value at the clicked position,
                // which relies on it holding the same items in the same order as the grid's
                // adapter.
                SleepTimerAdapter adapter = new SleepTimerAdapter(getContext());
                int iMinForSnooze = (Integer) adapter.getItem(position);

                if (pendingIntent != null)
                    alarmManager.cancel(pendingIntent);

                Calendar cal = Calendar.getInstance();
                // For example, a pick of 30 at 22:50 gives an alarm time of 23:20.
                cal.add(Calendar.MINUTE, iMinForSnooze);
                Intent intent = new Intent(getContext(), SleepTimerReceiver.class);
                // Request code 0 and flags 0 with the same component intent match the
                // PendingIntent that the cancel button rebuilds, so that handler can cancel this
                // alarm.
                pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
                // With RTC the alarm does not wake the device, so if the device is asleep at the
                // set time the broadcast arrives when it next wakes.
                alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);

                // Here view is the clicked grid cell, because the listener parameter hides the
                // field of the same name.
                TextView textView = (TextView) view.findViewById(R.id.txtText);
                textView.setTextColor(getResources().getColor(R.color.yellow));


                // reset the previous selection unless it is the item just selected
                if (Managers.getPreferencesManager().getSleepTimerSelectedIndex() != -1
                        && Managers.getPreferencesManager().getSleepTimerSelectedIndex() != position) {
                    GridView grdGrouping = (GridView) aq.id(R.id.grvSleepTimers).getView();
                    // The stored index is offset by the first visible position to find its child view.
                    View oldSelection = grdGrouping.getChildAt(Managers.getPreferencesManager().getSleepTimerSelectedIndex() - grdGrouping.getFirstVisiblePosition());
                    // For example, a stored index of 10 with first visible position 8 gives child
                    // 2; if the stored cell has scrolled off screen, getChildAt returns null and
                    // no cell is recoloured.
                    if (oldSelection != null) {
                        textView = (TextView) oldSelection.findViewById(R.id.txtText);
                        textView.setTextColor(Color.WHITE);
                    }
                }

                // Stored so that a later pick or the cancel button can find the cell to turn back
                // to white.
                Managers.getPreferencesManager().setSleepTimerSelectedIndex(position);

                // The overlay is made visible when the fade starts and hidden again when it ends,
                // so it only shows for the length of the animation.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeinout);
                anim.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {
                        aq.id(R.id.rlySweetDreamsOverlay).getView().setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        aq.id(R.id.rlySweetDreamsOverlay).getView().setVisibility(View.GONE);
                    }
                });
                aq.id(R.id.rlySweetDreamsOverlay).getView().startAnimation(anim);

            }
        });
        ((TextView) aq.id(R.id.txtCancel).getView()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PendingIntent a pick schedules is built again, so a timer picked on an
                // earlier instance of this screen is cancelled too.
                pendingIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(getContext(), SleepTimerReceiver.class), 0);
                alarmManager.cancel(pendingIntent);

                // -1 means nothing is selected; in that case the alarm is still cancelled but no
                // cell is recoloured and the stored index is not written.
                if (Managers.getPreferencesManager().getSleepTimerSelectedIndex() != -1) {
                    GridView grdGrouping = (GridView) aq.id(R.id.grvSleepTimers).getView();
                    View oldSelection = grdGrouping.getChildAt(Managers.getPreferencesManager().getSleepTimerSelectedIndex() - grdGrouping.getFirstVisiblePosition());

                    if (oldSelection != null) {
                        TextView textView = (TextView) oldSelection.findViewById(R.id.txtText);
                        textView.setTextColor(Color.WHITE);
                    }
                    // The index is cleared even when the old cell was off screen and could not be
                    // recoloured.
                    Managers.getPreferencesManager().setSleepTimerSelectedIndex(-1);
                }

            }
        });


    }
    //endregion

    //region Properties

    @Override
    public void onActionClicked(View view) {

    }
    //endregion
}
