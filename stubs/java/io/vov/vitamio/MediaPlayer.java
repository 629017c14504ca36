/*
 * Stand-in for Vitamio's MediaPlayer: the listener interfaces the app implements and the two
 * calls it makes on the player it is handed. It plays nothing.
 */
package io.vov.vitamio;

public class MediaPlayer {

    public void reset() {
    }

    public void stop() {
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
