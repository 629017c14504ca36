package by.soldalio.sochicamera.service.radio.listener;

/**
 * Receives the info text with its time and the play button state to show.
 */
public interface RadioPlayerMetadataListener {
    void updateInfoText(String text, String time);

    void updatePlayButton(boolean isPlay);
}
