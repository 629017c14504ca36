/*
 * Lays out a grid where every item takes one column except the item at position twice the span
 * count, which fills a whole row. Each constructor installs the lookup after the superclass has
 * set the span count, so the lookup copies that count once.
 */
package by.soldalio.sochicamera.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class CamerasGridLayoutManager extends GridLayoutManager {

    public CamerasGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setSpanSizeLookup();
    }

    public CamerasGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setSpanSizeLookup();
    }

    public CamerasGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSpanSizeLookup();
    }

    private void setSpanSizeLookup() {
        this.setSpanSizeLookup(new CamerasSpanSizeLookup(getSpanCount()));
    }

    private class CamerasSpanSizeLookup extends SpanSizeLookup {

        private int mSpanCount;

        public CamerasSpanSizeLookup(int spanCount) {
            mSpanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // With a span count of 3, positions 0 to 5 fill two rows and position 6 spans all 3
            // columns on its own row. A later setSpanCount does not change mSpanCount.
            return position == mSpanCount * 2 ? mSpanCount : 1;
        }
    }
}
