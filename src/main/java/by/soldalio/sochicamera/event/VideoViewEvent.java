/*
 * Carries the position whose CameraFragment should hold the video view; fragments at other
 * positions detach it.
 */
package by.soldalio.sochicamera.event;

public class VideoViewEvent {
    private int mActivePosition;

    public VideoViewEvent(int activePosition) {
        this.mActivePosition = activePosition;
    }

    public int getActivePosition() {
        return mActivePosition;
    }

}
