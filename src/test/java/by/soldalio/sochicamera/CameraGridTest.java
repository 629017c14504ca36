/*
 * Opens the main screen on the sample data and checks the grid row by row: the toolbar names the
 * first tag, and cameras appear highest id first with the banner at position 4, after two rows of
 * two. On each camera row only the expected availability label shows, and no favourite star does.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.view.FilterToolbarView;

import org.junit.Test;

public class CameraGridTest extends AppTestSupport {

    @Test
    public void gridShowsFirstTagsCamerasHighestIdFirstWithBannerAfterTwoRows() {
        MainActivity activity = openMainScreen();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);

        assertEquals("Beach", ((FilterToolbarView) activity.findViewById(R.id.toolbarFilterView)).getText());
        // A null entry marks the banner row. Only position 2, "5. Surf Point", expects its
        // availability label to be visible; every other camera row expects it gone.
        String[] names = {"7. Sunset Beach", "6. Marina", "5. Surf Point", "3. Promenade", null, "2. Pier", "1. Lighthouse"};
        for (int i = 0; i < names.length; i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            if (names[i] == null) {
                assertTrue(row.findViewById(R.id.bannerImageView) != null);
            } else {
                assertEquals(names[i], ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
                int label = row.findViewById(R.id.availableTextView).getVisibility();
                assertEquals(names[i], i == 2 ? View.VISIBLE : View.GONE, label);
                assertEquals(View.GONE, row.findViewById(R.id.imgFavoriteStar).getVisibility());
            }
        }
    }
}
