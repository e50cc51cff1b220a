// Stand-in for ExoPlayer 2's SimpleExoPlayer: a player without sound output.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare reads the whole media through the source's DataSource on a loading thread (buffering
 * until then), so HTTP fetching and decryption really run, and takes the duration from what it
 * read. While ready and set to play, the position runs with the wall clock; a
 * timer thread tells the player's looper when the duration is reached, and the player ends there.
 * Listeners are called on the looper of the thread that created the player: at once when the
 * change is made on that thread, else through its Handler. Duration is 0 until the media has been
 * read.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /** Position at clockStartMs, or the position itself while the clock stands. */
    private long positionMs;
    /** Whether the position runs, and the clock time from which it does. */
    private boolean clockRunning;
    private long clockStartMs;
    /** Bumped by prepare and release, so the result of an older load is dropped. */
    private int loadId;
    private final Timer timer = new Timer("SimpleExoPlayer clock", true);
    private TimerTask endTask;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts from position 0 unless a seek follows before the load ends.
     */
    public void prepare(final ExtractorMediaSource mediaSource) {
        final int id;
        synchronized (this) {
            id = ++loadId;
            playbackState = STATE_BUFFERING;
            updateClock();
            positionMs = 0;
            durationMs = 0;
        }
        notifyState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = 0;
                Exception error = null;
                try {
                    duration = mediaSource.readDurationMs();
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final long loadedDuration = duration;
                final Exception loadError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(id, loadedDuration, loadError);
                    }
                });
            }
        }, "SimpleExoPlayer loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (this) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            this.playWhenReady = playWhenReady;
            updateClock();
        }
        notifyState();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Seeking in an ended stream makes it ready again.
     */
    public void seekTo(long positionMs) {
        boolean stateChanged = false;
        synchronized (this) {
            this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
            if (clockRunning) {
                clockRunning = false;
                endTask.cancel();
            }
            if (playbackState == STATE_ENDED) {
                playbackState = STATE_READY;
                stateChanged = true;
            }
            updateClock();
        }
        if (stateChanged) {
            notifyState();
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (clockRunning) {
            position += now() - clockStartMs;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    /**
     * Drops any load in progress and stops the clock; listeners hear nothing more.
     */
    public void release() {
        synchronized (this) {
            loadId++;
            playWhenReady = false;
            playbackState = STATE_IDLE;
            updateClock();
            listeners.clear();
        }
        timer.cancel();
    }

    private void onLoaded(int id, long duration, Exception error) {
        synchronized (this) {
            if (id != loadId) {
                return;
            }
            if (error != null) {
                playbackState = STATE_IDLE;
            } else {
                durationMs = duration;
                positionMs = Math.min(positionMs, duration);
                playbackState = STATE_READY;
            }
            updateClock();
        }
        notifyState();
        if (error != null) {
            for (EventListener listener : listeners) {
                listener.onPlayerError(new ExoPlaybackException(error));
            }
        }
    }

    private void checkEnded() {
        synchronized (this) {
            if (!clockRunning) {
                return;
            }
            if (getCurrentPosition() < durationMs) {
                scheduleEnd(durationMs - getCurrentPosition());
                return;
            }
            positionMs = durationMs;
            clockRunning = false;
            playbackState = STATE_ENDED;
        }
        notifyState();
    }

    /**
     * Starts or stops the clock to match the state; called with the lock held.
     */
    private void updateClock() {
        boolean run = playbackState == STATE_READY && playWhenReady;
        if (run && !clockRunning) {
            clockRunning = true;
            clockStartMs = now();
            scheduleEnd(durationMs - positionMs);
        } else if (!run && clockRunning) {
            positionMs = getCurrentPosition();
            clockRunning = false;
            endTask.cancel();
        }
    }

    /**
     * The timer only wakes the player's looper, which then looks at the clock; called with the
     * lock held.
     */
    private void scheduleEnd(long delayMs) {
        if (endTask != null) {
            endTask.cancel();
        }
        endTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkEnded();
                    }
                });
            }
        };
        timer.schedule(endTask, Math.max(0, delayMs));
    }

    /**
     * The wall clock. In the classes Robolectric instruments (com.google.android.* among them) it
     * turns System.nanoTime and currentTimeMillis into its paused clock; a Date is read outside that.
     */
    private static long now() {
        return new Date().getTime();
    }

    private void notifyState() {
        final boolean playWhenReady;
        final int playbackState;
        synchronized (this) {
            playWhenReady = this.playWhenReady;
            playbackState = this.playbackState;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    private void deliver(Runnable event) {
        if (Looper.myLooper() == handler.getLooper()) {
            event.run();
        } else {
            handler.post(event);
        }
    }
}
