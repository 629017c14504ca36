/*
 * Callback that gets true when a station check found a connection and false otherwise.
 */
package by.soldalio.sochicamera.service.radio.listener;

public interface RadioPlayerNetworkListener {
    void taskComplete(boolean connect);
}
