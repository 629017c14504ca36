package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.service.radio.PlayerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

public class RadioJobTest extends AppTestSupport {

    private MainActivity activity;

    private String panel() {
        return ((TextView) activity.findViewById(R.id.trackTextView)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.artistTextView)).getText();
    }

    /** The foreground notification's text, and which of play and pause it shows. */
    private String notification() {
        Notification notification = shadowOf(radioService).getLastForegroundNotification();
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(R.id.notification_text_title)).getText() + " / "
                + ((TextView) view.findViewById(R.id.notification_text_artist)).getText()
                + (view.findViewById(R.id.notification_button_play).getVisibility() == View.VISIBLE ? " [play]" : "")
                + (view.findViewById(R.id.notification_button_pause).getVisibility() == View.VISIBLE ? " [pause]" : "");
    }

    private void play() {
        activity = openMainScreen();
        assertEquals("Live radio / Press play to listen", panel());
        activity.findViewById(R.id.playImageView).performClick();
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));
    }

    @Test
    public void playShowsBufferingThenTrackAndArtistInPanelAndNotification() {
        activity = openMainScreen();
        activity.findViewById(R.id.playImageView).performClick();
        AppHost.runFor(50);
        assertEquals("Buffering… / ", panel());
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));
        assertTrue(PlayerService.getInstance().isPlaying());
        assertTrue(AppHost.runUntil(2000, () -> notification().equals("Sea Breeze Band / Morning Waves [pause]")));

        activity.findViewById(R.id.playImageView).performClick();
        AppHost.runFor(200);
        assertEquals("Live radio / Press play to listen", panel());
        assertFalse(PlayerService.getInstance().isPlaying());
        assertEquals("Street Cameras /  [play]", notification());
    }

    private void pressNotificationButton(int id) {
        Notification notification = shadowOf(radioService).getLastForegroundNotification();
        notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id).performClick();
        AppHost.runFor(300);
    }

    @Test
    public void notificationButtonsReachTheServiceThroughTheReceiver() {
        play();
        pressNotificationButton(R.id.notification_button_pause);
        assertFalse(PlayerService.getInstance().isPlay());
        assertEquals("Live radio / Press play to listen", panel());
        assertEquals("Street Cameras /  [play]", notification());

        pressNotificationButton(R.id.notification_button_play);
        assertTrue(PlayerService.getInstance().isPlay());
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));

        pressNotificationButton(R.id.notification_button_close);
        assertFalse(PlayerService.getInstance().isPlay());
        assertNull(shadowOf(radioService).getLastForegroundNotification());
    }

    @Test
    public void aCallPausesPlaybackAndIdleResumesOnlyWhatTheCallPaused() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        play();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppHost.runFor(200);
        assertFalse(PlayerService.getInstance().isPlay());
        assertEquals("Live radio / Press play to listen", panel());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayerService.getInstance().isPlay());
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));

        activity.findViewById(R.id.playImageView).performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.runFor(200);
        assertFalse(PlayerService.getInstance().isPlay());
    }

    @Test
    public void losingTheNetworkStopsPlaybackKeepingTheTextAndItsReturnRestartsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        play();

        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runFor(3000);
        assertFalse(PlayerService.getInstance().isPlaying());
        assertTrue(PlayerService.getInstance().isPlay());
        assertEquals("Morning Waves / Sea Breeze Band", panel());

        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.runUntil(3000, () -> PlayerService.getInstance().isPlaying()));

        // The repeating check, without a broadcast: it runs every five seconds.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertTrue(AppHost.runUntil(12000, () -> !PlayerService.getInstance().isPlaying()));
        assertTrue(PlayerService.getInstance().isPlay());
        assertEquals("Morning Waves / Sea Breeze Band", panel());
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        assertTrue(AppHost.runUntil(12000, () -> PlayerService.getInstance().isPlaying()));
    }
}
