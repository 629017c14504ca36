/*
 * Fires a data-refresh callback to registered listeners on a fixed period from a background Timer,
 * with the first call right after start. The listener list exists only between start and stop:
 * start replaces it with a new empty list and stop discards it, so listeners are registered after
 * each start.
 */
package by.soldalio.sochicamera.service.local;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateDataService {

    /**
     * 1800000 ms is 30 minutes between refreshes.
     */
    private static final long SCHEDULE_UPDATE_DATA_TIME = 1800000;

    public interface UpdateDataListener {
        void onUpdateByTimeData();
    }

    private static UpdateDataService instance;

    private Timer mTimer;
    private List<UpdateDataListener> mUpdateDataListeners;

    private UpdateDataService() {
    }

    private void updateData() {
        // Runs on the Timer thread and calls listeners in the order they were added. The list
        // copies on write, so the main thread can add and remove listeners meanwhile.
        for (UpdateDataListener listener: mUpdateDataListeners){
            listener.onUpdateByTimeData();
        }
    }

    public static UpdateDataService getInstance() {
        if (instance == null) {
            synchronized (UpdateDataService.class) {
                if (instance == null) {
                    instance = new UpdateDataService();
                }
            }
        }
        return instance;
    }

    public void addListener(UpdateDataListener updateDataListener){
        mUpdateDataListeners.add(updateDataListener);
    }

    public void removeListener(UpdateDataListener updateDataListener){
        mUpdateDataListeners.remove(updateDataListener);
    }

    public void start() {
        // Stopping first cancels any earlier Timer, so repeated starts never leave two schedules
        // running.
        stop();
        mTimer =  new Timer();
        mUpdateDataListeners = new CopyOnWriteArrayList<>();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateData();
            }
        }, 0, SCHEDULE_UPDATE_DATA_TIME);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mUpdateDataListeners = null;
        mTimer = null;
    }

}
