/*
 * Marker annotation with no members, placed on the event-bus handler methods of the fragments.
 */
package by.soldalio.sochicamera.event;

public @interface EventBusReceiver {
}
