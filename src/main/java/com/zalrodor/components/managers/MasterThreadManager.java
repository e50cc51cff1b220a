/*
 * Runs a background tick every second that notifies a listener on each tick and tracks how long
 * the user has been idle. Callers report interactions through userInteractionReceived. While
 * offline mode is off, going more than 90 minutes without one raises onUserInteractionNotRecieved
 * on every tick until an interaction arrives, and that interaction raises
 * onUserInteractionRecieved once. startMasterThread must run before userInteractionResetReceived,
 * which uses the listener it stores.
 */
package com.zalrodor.components.managers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterThreadManager {

    private final static Logger logger = LoggerFactory.getLogger(MasterThreadManager.class);
    private final int ARE_YOU_STILL_THERE_TIMEOUT   = 90 * 60;  // 90 minutes in seconds
    private final int MASTER_THREAD_INTERVAL        = 1;        // Every 1 second
    /**
     * Written on caller threads and read on the scheduler thread; volatile makes each new
     * timestamp visible to the tick.
     */
    private static volatile long mLastReceivedUserInteraction;

    private static ScheduledExecutorService scheduler;

    private static boolean mUserInteractionNotRecieved;
    private static MasterThreadListener mListener;

    private static volatile MasterThreadManager _mtm = new MasterThreadManager();

    public MasterThreadManager() {
    }

    public static MasterThreadManager getInstance() {
        synchronized (_mtm) {
            return _mtm;
        }
    }

    /**
     * Does nothing while a scheduler exists, so a second start keeps the first listener. The idle
     * clock resets here, and the first tick comes after one second.
     */
    public void startMasterThread(MasterThreadListener listener) {
        if (scheduler == null) {
            mListener = listener;
            mLastReceivedUserInteraction = System.currentTimeMillis();
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {

                    mListener.onTimerUpdate();

                    if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                        // The threshold is 90 * 60 * 1000 = 5,400,000 ms, which fits in an int.
                        if (Math.abs(System.currentTimeMillis() - mLastReceivedUserInteraction) > ARE_YOU_STILL_THERE_TIMEOUT * 1000) {
                            mListener.onUserInteractionNotRecieved();
                            mUserInteractionNotRecieved = true;
                        } else {
                            if (mUserInteractionNotRecieved) {
                                mListener.onUserInteractionRecieved();
                                mUserInteractionNotRecieved = false;
                            }
                        }
                    }
                }
            }, 1, MASTER_THREAD_INTERVAL, TimeUnit.SECONDS);
        }
    }

    /**
     * Nulling the field lets a later startMasterThread build a new scheduler.
     */
    public void stopMasterThread() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public void userInteractionReceived() {
        mLastReceivedUserInteraction = System.currentTimeMillis();
    }

    public void userInteractionResetReceived() {
        mLastReceivedUserInteraction = System.currentTimeMillis();
        mListener.onUserInteractionRecieved();
    }

    public interface MasterThreadListener {
        void onTimerUpdate();
        void onUserInteractionNotRecieved();
        void onUserInteractionRecieved();
    }
}
