package by.soldalio.sochicamera.service.radio.listener;

/**
 * Receives the track and artist to show and the play button state.
 */
public interface RadioPlayerMetadataListener {
    void updateInfoText(String track, String artist);

    void updatePlayButton(boolean isPlay);
}
