/*
 * Builds the player's ongoing notification and puts the service in the foreground with it. Each
 * call creates a custom RemoteViews layout with the title, the track, either a pause or a play
 * button, and a close button. Their PendingIntents broadcast the chosen PlayerAction name to
 * RadioBroadcastReceiver under ACTION_KEY. The same NOTIFICATION_FOREGROUND_ID is used every time,
 * so each call replaces the shown notification. updateForeground reuses the action remembered from
 * the last call and refreshes only the text.
 */
package by.soldalio.sochicamera.service.radio.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import by.soldalio.sochicamera.MainActivity;
import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.receiver.RadioBroadcastReceiver;
import by.soldalio.sochicamera.util.LogsUtil;

public class ForegroundUtil {
    public final static int NOTIFICATION_FOREGROUND_ID = 1041;
    /**
     * Set by every startForeground call and null until the first one; in that case
     * updateForeground takes the play-button branch.
     */
    private static PlayerAction lastAction;
    public static final String ACTION_KEY = "action";

    private ForegroundUtil() {
    }

    /**
     * Hands out a new request code for each PendingIntent so the system does not merge it with
     * earlier ones, and static synchronized serializes the read-increment-write. Values run from 2
     * to 1000000: a stored 999999 yields 1000000, and the next call wraps the stored 1000000 to 1
     * and yields 2.
     */
    private static synchronized int getUniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int lastId = preferences.getInt("id", 1);
        if (lastId > 999999)
            lastId = 1;
        SharedPreferences.Editor editor = preferences.edit();
        int id = lastId + 1;
        editor.putInt("id", id);
        editor.commit();
        return id;
    }


    public static void startForeground(Service context, PlayerAction action) {
        // An empty artist and track show the app name as the title and leave the track line blank.
        startForeground(context, action, "", "");
    }

    public static void startForeground(Service context, PlayerAction action, String track, String artist) {
        LogsUtil.getInstance().log(RadioPlayerService.TAG + "startForeground");
        lastAction = action;

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent mainPendingIntent = PendingIntent
                .getActivity(context, ForegroundUtil.getUniqueId(context), mainIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViewBig = new RemoteViews(context.getPackageName(), R.layout.radio_notification);
        String name = context.getResources().getString(R.string.app_name);
        // artist and track must not be null; a non-empty artist replaces the app name as the
        // title.
        remoteViewBig.setTextViewText(R.id.notification_text_title, artist.isEmpty() ? name : artist);
        remoteViewBig.setTextViewText(R.id.notification_text_artist, track);

        // PAUSE_ACTION means the pause control is offered; any other action, null included, shows
        // the play control instead.
        if (action == PlayerAction.PAUSE_ACTION) {
            remoteViewBig.setViewVisibility(R.id.notification_button_pause, View.VISIBLE);
            remoteViewBig.setViewVisibility(R.id.notification_button_play, View.GONE);
            Intent intentPause = new Intent(context, RadioBroadcastReceiver.class);
            intentPause.putExtra(ACTION_KEY, PlayerAction.PAUSE_ACTION.name());
            remoteViewBig.setOnClickPendingIntent(R.id.notification_button_pause,
                    PendingIntent.getBroadcast(context, ForegroundUtil.getUniqueId(context), intentPause, 0));
        } else {
            // Outside the pause state the title is always the app name, whatever artist was
            // passed.
            remoteViewBig.setTextViewText(R.id.notification_text_title, name);
            remoteViewBig.setViewVisibility(R.id.notification_button_pause, View.GONE);
            remoteViewBig.setViewVisibility(R.id.notification_button_play, View.VISIBLE);
            Intent intentPlay = new Intent(context, RadioBroadcastReceiver.class);
            intentPlay.putExtra(ACTION_KEY, PlayerAction.PLAY_ACTION.name());
            remoteViewBig.setOnClickPendingIntent(R.id.notification_button_play,
                    PendingIntent.getBroadcast(context, ForegroundUtil.getUniqueId(context), intentPlay, 0));
        }

        Intent close = new Intent(context, RadioBroadcastReceiver.class);
        // The close button appears in both states and always sends STOP_ACTION.
        close.putExtra(ACTION_KEY, PlayerAction.STOP_ACTION.name());
        remoteViewBig.setOnClickPendingIntent(R.id.notification_button_close,
                PendingIntent.getBroadcast(context, ForegroundUtil.getUniqueId(context), close, 0));

        Bitmap launcherIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(name)
                .setTicker(name)
                .setContentIntent(mainPendingIntent)
                .setContentText(name)
                .setSmallIcon(R.drawable.ic_launcher_transparent)
                .setLargeIcon(Bitmap.createScaledBitmap(launcherIcon, 128, 128, false))
                .setContent(remoteViewBig)
                .setOngoing(true).build();

        context.startForeground(NOTIFICATION_FOREGROUND_ID, notification);
    }

    public static void updateForeground(Service context, String track, String artist) {
        startForeground(context, lastAction, track, artist);
    }
}
