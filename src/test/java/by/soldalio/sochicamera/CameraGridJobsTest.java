/*
 * Drives the main screen end to end against the sample data. The tests cover tag chips, a default
 * tag set by long press, search, starring favorites, banner rotation, and refresh by pull and by
 * timer. Each test opens the screen with openMainScreen and acts through taps, long presses,
 * flings or direct listener calls. It waits through AppHost, then checks the toolbar tag, row
 * count, row text or stored favorites.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.service.db.DaoServiceFactory;
import by.soldalio.sochicamera.service.db.FavoritesDBService;
import by.soldalio.sochicamera.util.Settings;
import by.soldalio.sochicamera.view.FilterItemView;
import by.soldalio.sochicamera.view.FilterToolbarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;

public class CameraGridJobsTest extends AppTestSupport {

    /**
     * The index is the chip's child position in the flow layout, which matches the chip order
     * asserted in the first test.
     */
    private static FilterItemView chip(MainActivity activity, int index) {
        return (FilterItemView) ((ViewGroup) activity.findViewById(R.id.filterFlowLayout)).getChildAt(index);
    }

    private static String toolbarTag(MainActivity activity) {
        return ((FilterToolbarView) activity.findViewById(R.id.toolbarFilterView)).getText();
    }

    private static int rows(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void tagTitleOpensChipsAndATapFiltersByThatTag() {
        MainActivity activity = openMainScreen();
        View panel = activity.findViewById(R.id.filterRelativeLayout);
        assertEquals(View.GONE, panel.getVisibility());

        // Clicking the toolbar's tag title opens the hidden panel; the wait lets it show before
        // its visibility is read.
        activity.findViewById(R.id.toolbarFilterView).performClick();
        AppHost.runFor(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        String[] chips = {"Beach", "Favourites", "City", "Mountains"};
        for (int i = 0; i < chips.length; i++) {
            assertEquals(chips[i], ((android.widget.TextView) chip(activity, i).findViewById(R.id.nameTextView)).getText().toString());
        }

        tap(chip(activity, 3));
        AppHost.runFor(500);
        assertEquals("Mountains", toolbarTag(activity));
        assertEquals(2, rows(activity));
        assertEquals("9. Summit", rowText(activity, 0));
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(R.id.toolbarFilterView).performClick();
        AppHost.runFor(500);
        // The touch helpers keep x fixed, so this is a purely vertical downward fling of 350
        // pixels over the reopened panel.
        fling(panel, 50, 400);
        AppHost.runFor(500);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void longPressOnAChipMakesItTheDefaultForTheNextStart() {
        MainActivity activity = openMainScreen();
        activity.findViewById(R.id.toolbarFilterView).performClick();
        AppHost.runFor(500);

        longPress(chip(activity, 2));
        // The stored default is the tag id in lower case, while the toolbar shows the chip's
        // label.
        assertEquals("city", Settings.getInstance().getDefaultTagFilter());
        assertEquals("City", toolbarTag(activity));
        assertEquals(3, rows(activity));
        assertTrue(chip(activity, 2).isDefaultTag());
        assertFalse(chip(activity, 0).isDefaultTag());

        // Moving the cached current tag away first proves the new activity starts from the saved
        // default, not from the cache.
        ModelCache.getInstance().setCurrentTag("beach");
        MainActivity next = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runFor(500);
        assertEquals("City", toolbarTag(next));
        assertEquals("8. Cable Car", rowText(next, 0));
    }

    @Test
    public void searchFiltersEveryCameraAndCloseRestoresTheTag() {
        MainActivity activity = openMainScreen();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

        // Cable Car belongs to the City tag while Beach is selected, so search spans all cameras;
        // it also ignores case, and the next two queries match text beyond the row name.
        search.setQuery("CABLE", false);
        AppHost.runFor(200);
        assertEquals(1, rows(activity));
        assertEquals("8. Cable Car", rowText(activity, 0));
        search.setQuery("harbour", false);
        AppHost.runFor(200);
        assertEquals("1. Lighthouse", rowText(activity, 0));
        search.setQuery("Snow", false);
        AppHost.runFor(200);
        assertEquals("9. Summit", rowText(activity, 0));

        // The close button itself must both empty the query and restore the tag that was selected
        // before searching.
        search.findViewById(R.id.search_close_btn).performClick();
        AppHost.runFor(200);
        assertEquals("", search.getQuery().toString());
        assertEquals(7, rows(activity));
        assertEquals("Beach", toolbarTag(activity));
    }

    @Test
    public void longPressStarsAnAvailableCameraInTheDatabaseAndTheFavouritesChipListsIt() {
        MainActivity activity = openMainScreen();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        FavoritesDBService favorites = DaoServiceFactory.getInstance().getService(FavoritesDBService.class);
        activity.findViewById(R.id.toolbarFilterView).performClick();
        AppHost.runFor(500);
        FilterItemView favouritesChip = chip(activity, 1);
        // With no favorites stored, the Favourites chip is disabled and its icon drawn at half
        // alpha; both change as soon as the first favorite is saved.
        assertFalse(favouritesChip.isEnabled());
        assertEquals(0.5f, favouritesChip.getIconImageView().getAlpha(), 0f);

        // Position 5 holds the camera with stream id "2"; a long press stores it and shows its
        // star.
        grid.findViewHolderForAdapterPosition(5).itemView.performLongClick();
        AppHost.runFor(200);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgFavoriteStar).getVisibility());
        assertEquals(1, favorites.readAll().size());
        assertEquals("2", favorites.readAll().get(0).getStreamId());
        assertTrue(favouritesChip.isEnabled());
        assertEquals(1f, favouritesChip.getIconImageView().getAlpha(), 0f);

        // Position 2 is a camera reported as not available; the toast is read with no wait, and no
        // row is added.
        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertEquals(activity.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favorites.readAll().size());

        tap(favouritesChip);
        AppHost.runFor(500);
        assertEquals("Favourites", toolbarTag(activity));
        assertEquals(1, rows(activity));
        assertEquals("2. Pier", rowText(activity, 0));

        // Row 0 of the Favourites view is the starred camera, and a second long press removes it
        // from the table and hides its star.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AppHost.runFor(200);
        assertTrue(favorites.readAll().isEmpty());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgFavoriteStar).getVisibility());
    }

    @Test
    public void bannerRowShowsTheCurrentBannerOpensItsLinkAndRotatesAtTheAverageTimeout() throws Exception {
        // Shortening the sample's two timeouts lets three banner changes fit inside the loop's
        // eight-second limit.
        editData("\"timeout\": 5", "\"timeout\": 1");
        editData("\"timeout\": 15", "\"timeout\": 3");
        MainActivity activity = openMainScreen();
        final ImageView banner = (ImageView) ((RecyclerView) activity.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.bannerImageView);
        // Position 4 is the banner row; polling starts only once its image has loaded as a bitmap.
        assertTrue(AppHost.runUntil(5000, () -> banner.getDrawable() instanceof BitmapDrawable));

        // Each change of the banner a tap opens, with its time, until it came back to the first.
        List<String> links = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        long start = System.currentTimeMillis();
        while (links.size() < 3 && System.currentTimeMillis() - start < 8000) {
            banner.performClick();
            // Each click records a started activity, and its data is the link of the banner
            // showing at that moment.
            String link = shadowOf(activity).getNextStartedActivity().getDataString();
            if (links.isEmpty() || !links.get(links.size() - 1).equals(link)) {
                links.add(link);
                times.add(System.currentTimeMillis());
            }
            AppHost.runFor(50);
        }
        assertEquals(3, links.size());
        assertEquals(links.get(0), links.get(2));
        assertTrue(links.containsAll(Arrays.asList("http://shop.example/surf", "http://shop.example/hotel")));
        // Two seconds a banner: the average of 1 and 3.
        long period = times.get(2) - times.get(1);
        // The window leaves room around the 2000 ms period for the 50 ms polling step and
        // scheduling delay.
        assertTrue("period " + period, period > 1700 && period < 2400);
    }

    @Test
    public void pullToRefreshAndTheTimerTickShowWhatTheServerNowSends() throws Exception {
        final MainActivity activity = openMainScreen();
        editData("Marina", "Marina Bay");
        // What the layout calls once the pull is released far enough.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // Row 1 of the Beach tag is camera 6, and its new name can only come from data fetched
        // again from the server.
        assertTrue(AppHost.runUntil(10000, () -> rowText(activity, 1).equals("6. Marina Bay")));

        editData("Marina Bay", "Marina Club");
        // No refresh is triggered here, so only the timer path can pick up the second rename.
        updateTimerTick();
        assertTrue(AppHost.runUntil(10000, () -> rowText(activity, 1).equals("6. Marina Club")));
    }
}
