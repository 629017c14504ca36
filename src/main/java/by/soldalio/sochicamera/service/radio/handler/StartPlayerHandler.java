/*
 * Watchdog that asks a listener to restart playback when the player is still not playing some time
 * after a start. The timer ticks at once and then every SCHEDULE_START_PLAYER_TIME (10000 ms). The
 * first tick only sets delayFlag; the second stops the timer and checks the player, so the check
 * happens about 10 s after taskStarted. taskStopped, or a new taskStarted, cancels the pending
 * check.
 */
package by.soldalio.sochicamera.service.radio.handler;

import android.os.Handler;
import android.os.Looper;

import by.soldalio.sochicamera.service.radio.PlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class StartPlayerHandler {
    private static StartPlayerHandler instance;
    private Timer timer;
    private boolean delayFlag = false;
    private static final int SCHEDULE_START_PLAYER_TIME = 10000;
    private boolean startTask;

    private StartPlayerHandler() {
    }

    public static StartPlayerHandler getInstance() {
        if (instance == null)
            synchronized (StartPlayerHandler.class) {
                if (instance == null)
                    instance = new StartPlayerHandler();
            }
        return instance;
    }

    /**
     * Clears both flags along with the timer, so a stopped watchdog cannot fire from a stale armed
     * state.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        startTask = false;
        delayFlag = false;
    }

    public void taskStarted(final StartPlayerListener listener) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (delayFlag) {
                    // Read before stopTimer, which clears it.
                    boolean started = startTask;
                    stopTimer();
                    // started is false if taskStopped ran between the ticks, and then no restart
                    // is requested.
                    if (!PlayerService.getInstance().isPlaying() && started) {
                        // The restart plays again, which needs the main thread's Looper.
                        if (listener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.restartFromHandler();
                                }
                            });
                    }
                } else
                    delayFlag = true;
            }
        }, 0, SCHEDULE_START_PLAYER_TIME);
        startTask = true;
    }

    public void taskStopped() {
        stopTimer();
    }

    public interface StartPlayerListener {
        void restartFromHandler();
    }
}
