/*
 * Player commands, sent as name() strings in notification intents and posted as events.
 */
package by.soldalio.sochicamera.service.radio.util;

public enum PlayerAction {
    PLAY_ACTION,
    PAUSE_ACTION,
    STOP_ACTION,
    RECONNECT,
    DISCONNECT
}
