/*
 * Adds tap and long-press callbacks to vertical-drag detection and reports which view was touched.
 * onTouchEvent stores the view in a static field, forwards the event to the base detector, then
 * clears the field on up or cancel. The gesture listener reads that field when it recognises a tap
 * or long press.
 */
package by.soldalio.sochicamera.event.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FilterItemGestureDetector extends VerticalDragGestureDetector {

    /**
     * Static, so it is shared by every instance; it holds the view of the gesture under way and is
     * let go once that gesture ends.
     */
    private static View lastView;

    public FilterItemGestureDetector(Context context, FilterItemListener listener) {
        super(context, getListener(listener));
    }

    /**
     * Static so it can build the listener inside the super(...) call, before the instance exists.
     */
    protected static GestureDetector.OnGestureListener getListener(OnVerticalDragListener listener) {
        return new FilterItemDragListener(listener);
    }

    public void onTouchEvent(View v, MotionEvent event) {
        lastView=v;
        super.onTouchEvent(event);
        // Cleared only after super has handled the up event, so a tap recognised on that up still
        // sees the view.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            lastView = null;
        }
    }

    private static class FilterItemDragListener extends VerticalDragGestureDetector.VerticalDragListener {

        private FilterItemListener mFilterItemListener;

        public FilterItemDragListener(OnVerticalDragListener listener) {
            super(listener);
            // A plain drag listener leaves this null, which turns tap and long press into no-ops.
            if (listener instanceof FilterItemListener) {
                mFilterItemListener = (FilterItemListener) listener;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mFilterItemListener != null) {
                mFilterItemListener.onLongFilterClick(lastView);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mFilterItemListener != null) {
                mFilterItemListener.onFilterClick(lastView);
            }
            return false;
        }
    }
}
