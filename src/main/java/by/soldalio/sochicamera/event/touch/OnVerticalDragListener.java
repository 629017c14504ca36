package by.soldalio.sochicamera.event.touch;

/**
 * Callbacks for a vertical drag toward the top or bottom edge.
 */
public interface OnVerticalDragListener {
    void onTopDrag();// drag from below to top edge
    void onBottomDrag();// drag from top edge below
}
