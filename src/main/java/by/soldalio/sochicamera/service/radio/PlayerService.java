package by.soldalio.sochicamera.service.radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import by.soldalio.sochicamera.util.LogsUtil;

/**
 * Process-wide holder of the one MediaPlayer and its play, prepared and buffering flags. The radio
 * services share it.
 */
public class PlayerService {

    private static PlayerService instance;
    private static final long ERROR_LOG_INTERVAL = 1000;

    private MediaPlayer mMediaPlayer;
    private long mLastErrorLogTime = 0;
    private boolean mBufferingComplete = false;
    private boolean mPlay = false;
    private boolean mPrepared = false;

    private PlayerService() {
    }

    /**
     * Lazily created singleton; every caller sees the same player state.
     */
    public static PlayerService getInstance() {
        if (instance == null) {
            synchronized (PlayerService.class) {
                if (instance == null) {
                    instance = new PlayerService();
                }
            }
        }
        return instance;
    }

    /**
     * Preparation is asynchronous. Exceptions are only logged and may leave an unprepared player
     * in mMediaPlayer.
     */
    public void initPlayer(final String streamPath, final Context context) {
        LogsUtil.getInstance().log(RadioPlayerService.TAG + "initPlayer");
        try {
            // A player left from an earlier play is released first, so only one streams, and the
            // new one counts as prepared only once it says so.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mPrepared = false;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(streamPath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    LogsUtil.getInstance().log(RadioPlayerService.TAG + "onPrepared");
                    // If play was cleared during preparation, the player stays prepared but
                    // silent.
                    if (mPlay) {
                        mp.start();
                        mBufferingComplete = true;
                    }
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Any info callback counts as buffering done, whatever its code.
                    mBufferingComplete = true;
                    return false;
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Log errors at most once per interval
                    if (mLastErrorLogTime + ERROR_LOG_INTERVAL < System.currentTimeMillis()) {
                        LogsUtil.getInstance().log(RadioPlayerService.TAG + "onError");
                        mLastErrorLogTime = System.currentTimeMillis();
                    }
                    // While playback is wanted, an error triggers another start. A player in the
                    // error state can't start, so a new one is prepared and onPrepared starts it.
                    // Returning false reports the error as not handled.
                    if (mPlay) {
                        initPlayer(streamPath, context);
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
    }

    public boolean isBufferingComplete() {
        return mBufferingComplete;
    }

    public boolean isPlay() {
        return mPlay;
    }

    /**
     * True when prepared and wanted but silent; startStreamMetaThread uses this to call play
     * again.
     */
    public boolean isPlayError() {
        return (mPrepared && mMediaPlayer != null && mPlay && !mMediaPlayer.isPlaying());
    }

    public boolean isPlaying() {
        boolean play = false;
        if (mMediaPlayer != null) {
            play = mMediaPlayer.isPlaying();
        }
        return play;
    }

    public void setBufferingComplete(boolean flag) {
        mBufferingComplete = flag;
    }

    public void setPlay(boolean flag) {
        mPlay = flag;
    }

    /**
     * Full reset: releases the player and clears all three flags. Pause and stop are only valid on
     * a playing player; release is valid in any state, such as while preparing.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            System.gc();
        }
        mPlay = false;
        mPrepared = false;
        mBufferingComplete = false;
    }

    /**
     * Releases only the player. mPlay and mPrepared stay set, so a reconnect knows playback is
     * still wanted.
     */
    public void stopByDisconnect() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
