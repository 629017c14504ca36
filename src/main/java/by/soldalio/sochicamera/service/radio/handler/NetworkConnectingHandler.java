/*
 * Repeatedly checks whether the radio station is reachable and reports each outcome to the
 * registered listener. runNetworkConnectingTask starts an async NetworkConnectingTask and,
 * alongside it, a NetworkTimeoutHandler watchdog. A finished check, whether it succeeded or
 * failed, stops the watchdog and schedules the next run five seconds later. A watchdog timeout
 * instead reports false and restarts at once. stopTask ends the loop by clearing the task field,
 * which the pending delayed rerun checks before it fires.
 */
package by.soldalio.sochicamera.service.radio.handler;

import android.os.Handler;

import by.soldalio.sochicamera.service.radio.PlayerService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.listener.RadioPlayerNetworkListener;
import by.soldalio.sochicamera.task.BaseTask;
import by.soldalio.sochicamera.task.NetworkConnectingTask;
import by.soldalio.sochicamera.util.LogsUtil;

public class NetworkConnectingHandler {

    /**
     * Created lazily by getInstance and shared by all callers, so the listener and the current
     * task are process-wide.
     */
    private static NetworkConnectingHandler instance;
    private RadioPlayerNetworkListener radioPlayerNetworkListener;
    public static final int TASK_DELAYED_TIME = 5000;

    /**
     * Инициализация задачи проверки доступности радио станции
     */
    private NetworkConnectingTask mNetworkConnectingTask;

    private NetworkConnectingHandler() {
    }

    public static NetworkConnectingHandler getInstance() {
        if (instance == null)
            synchronized (NetworkConnectingHandler.class) {
                if (instance == null)
                    instance = new NetworkConnectingHandler();
            }
        return instance;
    }

    /**
     * Becomes true only after stopTask clears the field, because a finished task is left in place;
     * a queued rerun uses it to learn that the loop was stopped.
     */
    private boolean isEmptyTask() {
        return mNetworkConnectingTask == null;
    }

    /**
     * Does nothing while no listener is registered, so any outcome produced then is dropped.
     */
    private void taskComplete(boolean connect) {
        if (radioPlayerNetworkListener != null)
            radioPlayerNetworkListener.taskComplete(connect);
    }


    public void removeRadioPlayerNetworkListener() {
        this.radioPlayerNetworkListener = null;
    }

    public void runNetworkConnectingTask() {
        // Cancels any check still running, together with its watchdog, so each call leaves one
        // loop active.
        stopTask();

        NetworkTimeoutHandler.getInstance().taskStarted(new NetworkTimeoutHandler.NetworkTimeoutListener() {
            @Override
            public void timeout() {
                LogsUtil.getInstance().log(RadioPlayerService.TAG + "Handler :: STOP BY NO CONNECTING");
                // A stalled check counts as no connection before a fresh check replaces it.
                taskComplete(false);
                runNetworkConnectingTask();
            }
        });

        mNetworkConnectingTask = new NetworkConnectingTask(null, new BaseTask.OnCallbackHandler<Boolean>() {

            /**
             * Перезапуск задачи
             */
            private void restart() {
                // The check has finished, so its watchdog must not also fire timeout.
                NetworkTimeoutHandler.getInstance().taskStopped();
                // The Handler binds to the Looper of the thread that delivers the callback, and
                // the rerun comes TASK_DELAYED_TIME (5000 ms) later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isEmptyTask())
                            runNetworkConnectingTask();
                    }
                }, TASK_DELAYED_TIME);
            }

            @Override
            public void onError(Exception e) {
                LogsUtil.getInstance().log(RadioPlayerService.TAG + "NetworkConnectingTask: onError : Exception=" + e.getMessage());
                restart();
            }

            @Override
            public void onSuccess(Boolean result) {
                LogsUtil.getInstance().log(RadioPlayerService.TAG + "NetworkConnectingTask: result=" + result);
                boolean connect = result;
                // A player error overrides a reachable result: for example, result true with
                // isPlayError true reports false.
                if (PlayerService.getInstance().isPlayError())
                    connect = false;
                taskComplete(connect);
                restart();
            }
        });
        mNetworkConnectingTask.executeAsyncTask();
    }

    public void setRadioPlayerNetworkListener(RadioPlayerNetworkListener radioPlayerNetworkListener) {
        this.radioPlayerNetworkListener = radioPlayerNetworkListener;
    }

    /**
     * Останавливаем задачу проверки доступности радио станции
     */
    public void stopTask() {
        if (mNetworkConnectingTask != null) {
            mNetworkConnectingTask.cancel(true);
            mNetworkConnectingTask = null;
        }
        NetworkTimeoutHandler.getInstance().taskStopped();
    }

}
