/*
 * Enumerates data events; UPDATE_MENU is the only value declared.
 */
package by.soldalio.sochicamera.event;

public enum DataEvent {

    UPDATE_MENU
}
