/*
 * Drives the radio player end to end. A click on the panel's play button starts PlayerService, and
 * the track and artist text are read both from the panel and from the foreground notification that
 * radioService posts. The tests then stop playback from the panel, the notification buttons, a
 * phone call and the network, and check which of these later resume it. ShadowMediaPlayer controls
 * how each created player prepares or fails, and AppHost advances time so the service's polls,
 * retries and watchdog run.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.service.radio.PlayerService;
import by.soldalio.sochicamera.service.radio.util.PlayerAction;

import com.facebook.network.connectionclass.ConnectionClassManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppHost;

public class RadioJobTest extends AppTestSupport {

    private MainActivity activity;

    /**
     * Panel text as track, then artist, joined by " / "; the idle state reads "Live radio / Press
     * play to listen".
     */
    private String panel() {
        return ((TextView) activity.findViewById(R.id.trackTextView)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.artistTextView)).getText();
    }

    /** The foreground notification's text, and which of play and pause it shows. */
    private String notification() {
        // The notification's RemoteViews are inflated against the application to read their two
        // text views and which button is visible. A visible play button goes with stopped
        // playback, a visible pause button with playing.
        Notification notification = shadowOf(radioService).getLastForegroundNotification();
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(R.id.notification_text_title)).getText() + " / "
                + ((TextView) view.findViewById(R.id.notification_text_artist)).getText()
                + (view.findViewById(R.id.notification_button_play).getVisibility() == View.VISIBLE ? " [play]" : "")
                + (view.findViewById(R.id.notification_button_pause).getVisibility() == View.VISIBLE ? " [pause]" : "");
    }

    /**
     * Shared start for the later tests. It waits up to 8 seconds for the first metadata poll to
     * fill the panel.
     */
    private void play() {
        activity = openMainScreen();
        assertEquals("Live radio / Press play to listen", panel());
        activity.findViewById(R.id.playImageView).performClick();
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));
    }

    /**
     * Right after the click, the panel shows the buffering text with an empty artist. Once
     * metadata arrives, the panel and the notification both show the track, the notification with
     * its pause button. The last click stops playback, and the notification reverts to the app
     * name with a play button.
     */
    @Test
    public void playShowsBufferingThenTrackAndArtistInPanelAndNotification() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the test can count them and check
        // the first one's state after the restart.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = openMainScreen();
        activity.findViewById(R.id.playImageView).performClick();
        AppHost.runFor(50);
        assertEquals("Buffering… / ", panel());
        assertTrue(AppHost.runUntil(8000, () -> panel().equals("Morning Waves / Sea Breeze Band")));
        assertTrue(PlayerService.getInstance().isPlaying());
        assertTrue(AppHost.runUntil(2000, () -> notification().equals("Sea Breeze Band / Morning Waves [pause]")));

        // A second play, as from a play button not yet redrawn, starts the stream afresh on one
        // new player and releases the one before.
        EventBus.getDefault().post(PlayerAction.PLAY_ACTION);
        assertTrue(AppHost.runUntil(3000, () -> PlayerService.getInstance().isPlaying()));
        assertEquals(2, players.size());
        // END is the shadow state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        activity.findViewById(R.id.playImageView).performClick();
        AppHost.runFor(200);
        assertEquals("Live radio / Press play to listen", panel());
        assertFalse(PlayerService.getInstance().isPlaying());
        assertEquals("Street Cameras /  [play]", notification());
    }

    /**
     * Clicking a button in the applied RemoteViews fires the intent the notification set for it.
     * 300 ms lets that intent reach the receiver and the service act on it.
     */
    private void pressNotificationButton(int id) {
        Notification notification = shadowOf(radioService).getLastForegroundNotification();
        notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id).performClick();
        AppHost.runFor(300);
    }

    /**
     * Pause and play change isPlay by the time the wait ends, while the panel text follows the
     * next metadata poll. Close ends foreground mode, so no notification is left.
     */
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

    /**
     * Ringing, then off-hook, pauses playback, and idle resumes it. A call that rings while the
     * user has already paused leaves playback paused on idle. The last part destroys the service
     * mid-call, then checks that idle starts nothing. It also checks, by reading
     * ConnectionClassManager's private listener list through reflection, that the service is no
     * longer in that list.
     */
    @Test
    public void aCallPausesPlaybackAndIdleResumesOnlyWhatTheCallPaused() throws Exception {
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

        // The service ends during a call: the end of the call plays nothing, and the service is
        // no longer registered for bandwidth changes, which each metadata poll registered for.
        activity.findViewById(R.id.playImageView).performClick();
        assertTrue(AppHost.runUntil(8000, () -> PlayerService.getInstance().isPlaying()));
        // Three seconds of playback give the metadata polls time to register the service for
        // bandwidth changes before it is destroyed.
        AppHost.runFor(3000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // onDestroy is called directly, while the call is still ringing.
        radioService.onDestroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.runFor(200);
        assertFalse(PlayerService.getInstance().isPlay());
        Field listeners = ConnectionClassManager.class.getDeclaredField("mListenerList");
        listeners.setAccessible(true);
        assertEquals(0, Collections.frequency((List<?>) listeners.get(ConnectionClassManager.getInstance()), radioService));
    }

    /**
     * A preparation delay of -1 makes the shadow player never finish preparing, so after two
     * seconds nothing plays. The second MediaInfo, for the same source, prepares after one second
     * and schedules an IO error 500 ms into playback.
     */
    @Test
    public void aStartThatNeverPreparesIsRetriedAndAStreamErrorStartsItAfresh() {
        DataSource stream = DataSource.toDataSource(RuntimeEnvironment.getApplication().getString(R.string.radio_stream_path));
        // 3600000 is the stream's duration in milliseconds, one hour.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(3600000, -1));
        activity = openMainScreen();
        activity.findViewById(R.id.playImageView).performClick();
        AppHost.runFor(2000);
        assertFalse(PlayerService.getInstance().isPlaying());
        // The stream answers again; the start watchdog tries once ten seconds have passed.
        ShadowMediaPlayer.MediaInfo answering = new ShadowMediaPlayer.MediaInfo(3600000, 1000);
        answering.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(stream, answering);
        assertTrue(AppHost.runUntil(11000, () -> PlayerService.getInstance().isPlaying()));

        // Half a second in, the stream fails; a new player takes it up a second later.
        assertTrue(AppHost.runUntil(2000, () -> !PlayerService.getInstance().isPlaying()));
        assertTrue(AppHost.runUntil(2000, () -> PlayerService.getInstance().isPlaying()));
    }

    /**
     * A disconnect reported through the connectivity broadcast stops the player but leaves isPlay
     * true and the last track text, so a reconnect broadcast restarts it. The second half sends no
     * broadcast and relies on the repeating check, so each wait allows 12 seconds, more than two
     * of its five-second periods.
     */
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
