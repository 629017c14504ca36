/*
 * Watchdog that calls a listener when a started task is not stopped within one timer period while
 * the player is playing. taskStarted replaces any running timer, and taskStopped cancels it. The
 * timer runs at once and then every 23000 ms. The first tick only arms delayFlag; the second stops
 * the timer and may call timeout, so a timeout arrives about 23 s after taskStarted.
 */
package by.soldalio.sochicamera.service.radio.handler;

import by.soldalio.sochicamera.service.radio.PlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkTimeoutHandler {
    private static NetworkTimeoutHandler instance;
    private Timer timer;
    private boolean delayFlag = false;
    private boolean startTask;

    private NetworkTimeoutHandler() {
    }

    public static NetworkTimeoutHandler getInstance() {
        if (instance == null)
            synchronized (NetworkTimeoutHandler.class) {
                if (instance == null)
                    instance = new NetworkTimeoutHandler();
            }
        return instance;
    }

    /**
     * Resets both flags so that a later tick, or a new start, begins unarmed.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        startTask = false;
        delayFlag = false;
    }

    public void taskStarted(final NetworkTimeoutListener listener) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (delayFlag) {
                    // Read before stopTimer, which clears it.
                    boolean started = startTask;
                    stopTimer();
                    // Fires only while playing, and stopTimer has already run, so timeout is
                    // delivered at most once per start.
                    if (PlayerService.getInstance().isPlay() && started) {
                        if (listener != null)
                            listener.timeout();
                    }
                } else
                    delayFlag = true;
            }
        }, 0, 23000);
        startTask = true;
    }

    public void taskStopped() {
        stopTimer();
    }

    public interface NetworkTimeoutListener {
        void timeout();
    }
}
