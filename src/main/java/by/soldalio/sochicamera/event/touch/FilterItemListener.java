/*
 * Drag listener that is also told about taps and long presses on a filter item view.
 */
package by.soldalio.sochicamera.event.touch;

import android.view.View;

public interface FilterItemListener extends OnVerticalDragListener {
    void onFilterClick(View v);
    void onLongFilterClick(View v);
}
