package by.soldalio.sochicamera.service.radio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.util.ForegroundUtil;

/**
 * Receives the notification buttons' intents and hands their PlayerAction name to
 * RadioPlayerService as the intent action, which the service posts as a PlayerAction event.
 */
public class RadioBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(ForegroundUtil.ACTION_KEY);
        if (action != null) {
            Intent serviceIntent = new Intent(context, RadioPlayerService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
    }
}
