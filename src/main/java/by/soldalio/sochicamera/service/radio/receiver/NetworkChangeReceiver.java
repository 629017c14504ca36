/*
 * Turns connectivity broadcasts into RECONNECT or DISCONNECT events on the default EventBus,
 * depending on whether NetworkUtil reports a connection. Broadcasts that arrive within
 * MIN_NOTIFICATION_TIME of the last handled one are dropped. The timestamp for that check is kept
 * in SharedPreferences, so the throttle holds across new receiver instances.
 */
package by.soldalio.sochicamera.service.radio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import by.soldalio.sochicamera.service.radio.util.PlayerAction;
import by.soldalio.sochicamera.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final long MIN_NOTIFICATION_TIME = 1000;
    private static final String LAST_UPDATE_TIME_TAG = "updateTime";

    private long restoreLastTime(final Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(NetworkChangeReceiver.class.getSimpleName(), Context.MODE_PRIVATE);
        // Defaults to 0, so the first broadcast ever received always passes the check.
        return preferences.getLong(LAST_UPDATE_TIME_TAG, 0);
    }

    private void saveLastTime(final Context context, final long time) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(NetworkChangeReceiver.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_UPDATE_TIME_TAG, time);
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        // For example, with 10000 stored, a broadcast at 10500 is ignored and one at 11000 is
        // handled, since the bound is inclusive.
        if (currentTime >= restoreLastTime(context) + MIN_NOTIFICATION_TIME) {
            saveLastTime(context, System.currentTimeMillis());

            PlayerAction action = NetworkUtil.getInstance().isNetworkConnection() ?
                    PlayerAction.RECONNECT : PlayerAction.DISCONNECT;
            EventBus.getDefault().post(action);
        }
    }
}
