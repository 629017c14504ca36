package by.soldalio.sochicamera.event.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a mostly vertical fling as a drag toward the top or the bottom edge.
 */
public class VerticalDragGestureDetector extends GestureDetector {

    public VerticalDragGestureDetector(Context context, OnVerticalDragListener listener) {
        this(context, new VerticalDragListener(listener));
    }

    public VerticalDragGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }

    public static class VerticalDragListener extends GestureDetector.SimpleOnGestureListener {

        private OnVerticalDragListener mOnVerticalDragListener;

        public VerticalDragListener(OnVerticalDragListener listener) {
            mOnVerticalDragListener = listener;
        }

        /**
         * A fling counts when it moved further vertically than horizontally: upward calls
         * onTopDrag, downward calls onBottomDrag. Horizontal flings are left to the views below.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The down event can be missing when the gesture began outside this detector.
            if (e1 == null || mOnVerticalDragListener == null) {
                return false;
            }
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();
            if (Math.abs(deltaY) <= Math.abs(deltaX)) {
                return false;
            }
            if (deltaY < 0) {
                mOnVerticalDragListener.onTopDrag();
            } else {
                mOnVerticalDragListener.onBottomDrag();
            }
            return true;
        }
    }
}
