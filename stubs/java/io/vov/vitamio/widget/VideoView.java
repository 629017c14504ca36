/*
 * Stand-in for Vitamio's VideoView, built on the platform VideoView so it inflates from XML and
 * keeps the URI it is given. It decodes nothing: once a URI is set it tells the prepared and
 * buffering listeners on the main thread, as a player that loaded the stream would.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private Uri mUri;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVideoURI(final Uri uri) {
        super.setVideoURI(uri);
        mUri = uri;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stop or a newer URI in the meantime cancels the callbacks for this one.
                if (uri == mUri && mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                }
                if (uri == mUri && mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
                }
            }
        });
    }

    @Override
    public void stopPlayback() {
        mUri = null;
        super.stopPlayback();
    }

    public void setVideoQuality(int quality) {
    }

    /**
     * With no decoded frame size to fit, every layout mode fills the screen.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        ViewGroup.LayoutParams params = getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        setLayoutParams(params);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Nothing is decoded, so no error is ever reported.
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }
}
