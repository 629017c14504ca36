/*
 * Four radio panel commands: show and hide, each with a tablet variant.
 */
package by.soldalio.sochicamera.event;

public enum RadioPanelEvent {

    SHOW, HIDE, TABLET_SHOW, TABLET_HIDE
}
