/*
 * Abstract Android service that handles the work around a radio stream, while subclasses supply
 * the stream path, play and pause. A call-state listener pauses playback when a call rings or is
 * answered, and resumes it on idle only if it did the pausing. A timer reads ICY metadata from the
 * stream every 2.5 seconds and pushes track and artist to the bound listener and the foreground
 * notification. Each successful read also restarts bandwidth sampling. Whether playback is wanted
 * or buffered is read from the PlayerService singleton. Clients bind to get the service through
 * RadioPlayerBinder.
 */
package by.soldalio.sochicamera.service.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.service.radio.listener.RadioPlayerMetadataListener;
import by.soldalio.sochicamera.service.radio.util.ForegroundUtil;
import by.soldalio.sochicamera.service.radio.util.PlayerAction;
import by.soldalio.sochicamera.util.IcyStreamMeta;
import by.soldalio.sochicamera.util.LogsUtil;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRadioPlayerService extends Service implements ConnectionClassManager.ConnectionClassStateChangeListener {

    public static final String TAG = BaseRadioPlayerService.class.getSimpleName() + ": ";

    /**
     * Poll period in milliseconds. The first poll runs at once, because the delay passed to
     * schedule is 0.
     */
    private static final int SCHEDULE_METADATA_TIME = 2500;
    private RadioPlayerBinder binder = new RadioPlayerBinder();
    private PhoneStateListener mPhoneStateListener;
    private Timer mTimer;
    private IcyStreamMeta mIcyStreamMeta;
    private RadioPlayerMetadataListener mRadioPlayerMetadataListener;
    private ConnectionClassManager ccManager;
    private DeviceBandwidthSampler sampler;
    /**
     * Start as empty strings, not null, so the equals checks in updateInfoText can't throw. Nulls
     * passed in are stored as "".
     */
    private String mLastTrack = "";
    private String mLastArtist = "";
    /**
     * Stays empty until init runs. Before buffering completes, only a track equal to this text
     * reaches the listener.
     */
    private String mBufferingText = "";
    /**
     * True only while playback is paused by this call listener. So a user who paused before a call
     * is not resumed when the call ends.
     */
    private boolean mCall = false;

    protected abstract String getStreamPath();

    /**
     * Sets the buffering text that updateInfoText compares against. It registers a new phone
     * listener on every call, in place of the one before.
     */
    protected void init() {
        mBufferingText = getResources().getString(R.string.radio_panel_buffering);
        initPhoneStateListener();
    }

    public abstract boolean isPlay();

    /**
     * Both objects are process-wide singletons. This service registers for quality changes, which
     * are logged in onBandwidthStateChange.
     */
    private void initConnectionManager() {
        ccManager = ConnectionClassManager.getInstance();
        sampler = DeviceBandwidthSampler.getInstance();
        ccManager.register(this);
        sampler.startSampling();
    }

    @SuppressWarnings("deprecation")
    private void initPhoneStateListener() {
        // The old listener is removed from the telephony manager first, so only one listener
        // reacts to calls.
        removePhoneStateListener();
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE: {
                        // Example: ringing while playing sets mCall and pauses, which clears the
                        // play flag. On idle the flag is false and mCall is true, so mCall is
                        // reset and play() runs again.
                        if (!PlayerService.getInstance().isPlay() && mCall) {
                            mCall = false;
                            play();
                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        if (PlayerService.getInstance().isPlay() && !mCall) {
                            mCall = true;
                            pause();
                        }
                        break;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Takes the phone listener off the telephony manager, so a stopped or destroyed service no
     * longer pauses or resumes on calls.
     */
    private void removePhoneStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && mPhoneStateListener != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The listener is read once, since a client may remove it on the main thread while a poll
     * runs here.
     */
    private void notifyInfoListeners(String track, String artist) {
        RadioPlayerMetadataListener listener = mRadioPlayerMetadataListener;
        if (listener != null) {
            listener.updateInfoText(track, artist);
        }
        // The notification is updated even when no metadata listener is set.
        ForegroundUtil.updateForeground(this, track, artist);
    }

    @Override
    public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
        LogsUtil.getInstance().log(RadioPlayerService.TAG + "ConnectionQuality:: " + bandwidthState.name());
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        LogsUtil.getInstance().log(TAG + "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets the concrete service's onEvent methods receive posted PlayerAction
        // events until onDestroy unregisters them.
        EventBus.getDefault().register(this);
        LogsUtil.getInstance().log(TAG + "onCreate");
    }

    @Override
    public void onDestroy() {
        // Call and bandwidth callbacks are detached before super.onDestroy, so none reaches a
        // destroyed service.
        EventBus.getDefault().unregister(this);
        removePhoneStateListener();
        ConnectionClassManager.getInstance().remove(this);
        DeviceBandwidthSampler.getInstance().stopSampling();
        super.onDestroy();
    }

    private void restartConnectionManager() {
        // Stop before start, because each poll restarts sampling and registers again.
        stopSampling();
        initConnectionManager();
    }

    public abstract void pause();

    public abstract void play();

    public void removeRadioPlayerMetadataListener() {
        LogsUtil.getInstance().log(TAG + "removeRadioPlayerMetadataListener");
        mRadioPlayerMetadataListener = null;
    }

    public void setRadioPlayerMetadataListener(RadioPlayerMetadataListener listener) {
        LogsUtil.getInstance().log(TAG + "setRadioPlayerMetadataListener");
        mRadioPlayerMetadataListener = listener;
    }

    protected void startForeground(PlayerAction action) {
        ForegroundUtil.startForeground(this, action);
    }

    protected void startStreamMetaThread() {
        // The player is prepared and playback is wanted, but the player isn't playing, so playback
        // restarts first. The play() this calls enters this method again, but initPlayer has
        // cleared the prepared flag, so the check fails the second time.
        if (PlayerService.getInstance().isPlayError()) {
            play();
        }
        LogsUtil.getInstance().log(RadioPlayerService.TAG + "startStreamMetaThread");
        // Cancels any earlier timer, so only one poll runs at a time, and clears the shown text.
        stopStreamMetaThread();
        mTimer = new Timer();
        // TimerTask runs on the timer's own thread, not the main thread. Each run opens a new
        // metadata connection to the stream.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    mIcyStreamMeta = new IcyStreamMeta(new URL(getStreamPath()));
                    updateInfoText(mIcyStreamMeta.getTitle(), mIcyStreamMeta.getArtist());
                    restartConnectionManager();
                } catch (Exception e) {
                    Log.e(e.getMessage(), e.getMessage(), e);
                    // When a read fails, the last known track and artist are sent again, so the
                    // shown text stays as it was.
                    updateInfoText();
                }
            }
        }, 0, SCHEDULE_METADATA_TIME);
    }

    private void stopSampling() {
        if (sampler != null) sampler.stopSampling();
        if (ccManager != null) ccManager.remove(this);
    }

    /**
     * Nulling the listener after removing it turns later removePhoneStateListener calls into
     * no-ops. init registers a new listener.
     */
    protected void stop() {
        removePhoneStateListener();
        mPhoneStateListener = null;
    }

    private void stopStreamMetaThread() {
        stopStreamMetaThread(true);
    }

    /**
     * Pass false to stop polling but keep the current text on screen.
     */
    protected void stopStreamMetaThread(boolean updateView) {
        LogsUtil.getInstance().log(RadioPlayerService.TAG + "stopStreamMetaThread updateView=" + updateView);
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
        if (updateView) updateInfoText("", "");
    }

    /**
     * Sends the stored values again, for example after a failed metadata read.
     */
    public void updateInfoText() {
        updateInfoText(mLastTrack, mLastArtist);
    }

    /**
     * Changes are logged in any case, but values are stored and sent only while playback is wanted
     * and a listener is set. While buffering is incomplete, only the buffering text passes. For
     * example, a poll that returns "Song" before the player is prepared is stored but not shown,
     * while the buffering text sent by play() is shown. The notification gets the raw values,
     * which may be null.
     */
    protected void updateInfoText(String track, String artist) {
        if (!mLastTrack.equals(track) || !mLastArtist.equals(artist))
            LogsUtil.getInstance().log(TAG + "updateInfoText : track=" + track + " artist=" + artist);
        if (PlayerService.getInstance().isPlay() && mRadioPlayerMetadataListener != null) {
            mLastTrack = track == null ? "" : track;
            mLastArtist = artist == null ? "" : artist;
            if ((PlayerService.getInstance().isBufferingComplete())
                    || (!PlayerService.getInstance().isBufferingComplete() && track != null && track.equals(mBufferingText))) {
                notifyInfoListeners(track, artist);
            }
        }
    }

    protected void updatePlayButton(boolean isPlay) {
        if (mRadioPlayerMetadataListener != null) {
            mRadioPlayerMetadataListener.updatePlayButton(isPlay);
        }
    }

    /**
     * Returned from onBind, so clients in the same process get this service instance directly.
     */
    public class RadioPlayerBinder extends Binder {
        public BaseRadioPlayerService getService() {
            return BaseRadioPlayerService.this;
        }
    }
}
