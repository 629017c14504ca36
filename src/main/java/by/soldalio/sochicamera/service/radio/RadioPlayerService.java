/*
 * The concrete radio service, which turns PlayerAction events into playback changes. Those events
 * come from EventBus posts, including ones reposted from start intents. play() loads the stream
 * path and prepares the PlayerService player. It sets the foreground notification, the play flag,
 * metadata polling, a network check and a start-player handler. stop() undoes all of these and
 * clears the stream path. When the network drops, the player is released but the play flag is kept
 * and mDisconnect is set, so a reconnect event or a positive network check can resume playback.
 */
package by.soldalio.sochicamera.service.radio;

import android.content.Intent;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.service.radio.handler.NetworkConnectingHandler;
import by.soldalio.sochicamera.service.radio.handler.StartPlayerHandler;
import by.soldalio.sochicamera.service.radio.listener.RadioPlayerNetworkListener;
import by.soldalio.sochicamera.service.radio.util.PlayerAction;
import by.soldalio.sochicamera.util.LogsUtil;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.utils.Log;

public class RadioPlayerService extends BaseRadioPlayerService implements RadioPlayerNetworkListener, StartPlayerHandler.StartPlayerListener {

    public static final String TAG = RadioPlayerService.class.getSimpleName() + ": ";
    private String mStreamPath;
    /**
     * True only between stopByDisconnect and the next playByDisconnect, play or stop. It lets
     * resumption tell a network loss apart from a user stop.
     */
    private boolean mDisconnect = false;

    private void initPlayer() {
        PlayerService.getInstance().initPlayer(mStreamPath, getApplicationContext());
    }

    /**
     * stop(false) releases the player and clears the play flag but keeps the shown text and the
     * stream path. play() then sets the flag again.
     */
    private void playByDisconnect() {
        LogsUtil.getInstance().log(TAG + "playByDisconnect");
        stop(false);
        mDisconnect = false;
        play();
    }

    private void runNetworkConnectingTask() {
        NetworkConnectingHandler.getInstance().setRadioPlayerNetworkListener(this);
        NetworkConnectingHandler.getInstance().runNetworkConnectingTask();
    }

    private void runStartPlayerHandler() {
        StartPlayerHandler.getInstance().taskStarted(this);
    }

    /**
     * Unlike stop(), this leaves the handlers, the stream path and the call listener in place.
     */
    private void stop(boolean updateView) {
        LogsUtil.getInstance().log(TAG + "stop updateView=" + updateView);
        stopStreamMetaThread(updateView);
        PlayerService.getInstance().stop();
        PlayerService.getInstance().setBufferingComplete(false);
    }

    /**
     * Releases the player but keeps the play flag set, so RECONNECT and taskComplete still see
     * that playback is wanted. stopTask isn't called, so the network task started by play keeps
     * this service as its listener.
     */
    private void stopByDisconnect() {
        LogsUtil.getInstance().log(TAG + "stopByDisconnect");
        mDisconnect = true;
        stopStreamMetaThread(false);
        stopStartPlayerHandler();
        PlayerService.getInstance().stopByDisconnect();
    }

    private void stopStartPlayerHandler() {
        StartPlayerHandler.getInstance().taskStopped();
    }

    private void stopTask() {
        NetworkConnectingHandler.getInstance().stopTask();
    }

    @Override
    protected String getStreamPath() {
        return mStreamPath;
    }

    @Override
    protected void init() {
        super.init();
        mStreamPath = getResources().getString(R.string.radio_stream_path);
    }

    @Override
    public boolean isPlay() {
        LogsUtil.getInstance().log(TAG + "isPlay");
        return PlayerService.getInstance().isPlay();
    }

    @Override
    public void onDestroy() {
        LogsUtil.getInstance().log(TAG + "onDestroy");
        // stop runs before super.onDestroy, which then unregisters from EventBus and removes the
        // call and bandwidth listeners.
        stop();
        NetworkConnectingHandler.getInstance().removeRadioPlayerNetworkListener();
        super.onDestroy();
    }

    @EventBusReceiver
    public void onEvent(PlayerAction action) {
        LogsUtil.getInstance().log(TAG + "onEvent");
        if (action != null) {
            LogsUtil.getInstance().log(TAG + "onEvent action=" + action.name());
            boolean updateButton = true;
            switch (action) {
                case PLAY_ACTION:
                    play();
                    break;
                case PAUSE_ACTION:
                    pause();
                    break;
                // pause itself puts up a notification with the play action. stopForeground must
                // run after it, or the notification would stay.
                case STOP_ACTION:
                    pause();
                    stopForeground(true);
                    break;
                // Resumes only when playback is wanted and the last stop came from a disconnect.
                // For example, play flag true and mDisconnect true lead to playByDisconnect, while
                // a user-paused player stays paused.
                case RECONNECT:
                    updateButton = false;
                    LogsUtil.getInstance().log(TAG + "onEvent action=" + action.name() + " mPlay="
                            + PlayerService.getInstance().isPlay() + " mDisconnect=" + mDisconnect);
                    if (PlayerService.getInstance().isPlay() && mDisconnect) {
                        playByDisconnect();
                    }
                    break;
                case DISCONNECT:
                    updateButton = false;
                    LogsUtil.getInstance().log(TAG + "onEvent action=" + action.name() + " mPlay="
                            + PlayerService.getInstance().isPlay() + " mDisconnect=" + mDisconnect);
                    // The mDisconnect check keeps repeated DISCONNECT events from releasing the
                    // player again.
                    if (PlayerService.getInstance().isPlay() && !mDisconnect) {
                        stopByDisconnect();
                    }
                    break;
            }
            // Reconnect and disconnect leave the play button as it is. Other actions set it from
            // the play flag after the change.
            if (updateButton) updatePlayButton(isPlay());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command;
        LogsUtil.getInstance().log(TAG + "onStartCommand");
        if (intent != null && intent.getAction() != null) {
            // The intent action must be the name of a PlayerAction, or valueOf throws. Only play,
            // pause and stop are reposted to the bus. Others go straight to the superclass.
            PlayerAction action = PlayerAction.valueOf(intent.getAction());
            LogsUtil.getInstance().log(TAG + "onStartCommand action=" + action.name());
            switch (action) {
                case PLAY_ACTION:
                case PAUSE_ACTION:
                case STOP_ACTION:
                    EventBus.getDefault().post(action);
                    break;
            }
            command = super.onStartCommand(intent, flags, startId);
        } else {
            command = super.onStartCommand(intent, flags, startId);
        }
        return command;
    }

    @Override
    public void pause() {
        // The text is cleared before stop, because updateInfoText only sends while the play flag
        // is still true.
        updateInfoText("", "");
        stop();
        startForeground(PlayerAction.PLAY_ACTION);
    }

    @Override
    public void play() {
        // stop() nulls the stream path, so each play after a stop runs init again, which reloads
        // the path and re-registers the call listener.
        if (mStreamPath == null || mStreamPath.isEmpty()) {
            init();
        }
        LogsUtil.getInstance().log(TAG + "play");
        try {
            initPlayer();
            startForeground(PlayerAction.PAUSE_ACTION);
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
        // Set right after initPlayer. Preparation is asynchronous, and onPrepared starts the
        // player only if this flag is true by then.
        PlayerService.getInstance().setPlay(true);
        mDisconnect = false;
        startStreamMetaThread();
        // Shown even before buffering completes, since it equals the buffering text.
        updateInfoText(getResources().getString(R.string.radio_panel_buffering), "");
        runNetworkConnectingTask();
        runStartPlayerHandler();
    }

    @Override
    public void restartFromHandler() {
        LogsUtil.getInstance().log(TAG + "restartFromHandler");
        stop();
        play();
    }

    @Override
    protected void stop() {
        LogsUtil.getInstance().log(TAG + "stop");
        // Both handlers are stopped first, so neither can start playback again during teardown.
        stopTask();
        stopStartPlayerHandler();
        PlayerService.getInstance().setBufferingComplete(false);
        // Forces play() to run init again next time.
        mStreamPath = null;
        mDisconnect = false;
        PlayerService.getInstance().setPlay(false);
        stopStreamMetaThread(true);
        PlayerService.getInstance().stop();
    }

    @Override
    public void taskComplete(boolean isConnect) {
        if (!isConnect && PlayerService.getInstance().isPlay()) {
            LogsUtil.getInstance().log(TAG + "STOP BY NO CONNECTING");
            stopByDisconnect();
        }
        if (isConnect && PlayerService.getInstance().isPlay() && mDisconnect) {
            LogsUtil.getInstance().log(TAG + "PLAY BY CONNECTING");
            playByDisconnect();
        }
    }
}
