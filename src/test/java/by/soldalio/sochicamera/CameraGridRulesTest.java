/*
 * Checks the grid and tag rules the main screen rests on: where the adapter puts the banner row
 * and how wide the grid layout makes it, where the favourites tag sits in the cached tag list, and
 * how the default tag is picked from settings. It also checks how the banner row behaves when a
 * refreshed reply has no banners, no display times, or fewer banners than the rotation had
 * reached. The adapter and layout test builds its objects directly. The cache tests go through the
 * shared ModelCache singleton after loadSample. The banner tests run the whole main screen, edit
 * its sample data and advance AppHost's clock.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import by.soldalio.sochicamera.adapter.recycler.CameraAdapter;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.Tag;
import by.soldalio.sochicamera.util.Settings;
import by.soldalio.sochicamera.view.CamerasGridLayoutManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.AppHost;
import java.util.ArrayList;
import java.util.List;

public class CameraGridRulesTest extends AppTestSupport {

    /**
     * Collects tag ids in the cache's order, so a test can compare the whole order as one string
     * such as "[favorite]".
     */
    private static List<String> tagIds(ModelCache cache) {
        List<String> ids = new ArrayList<>();
        for (Tag tag : cache.getTags()) {
            ids.add(tag.getId());
        }
        return ids;
    }

    /**
     * With two columns, four cameras fill exactly two rows and get no banner. A fifth camera makes
     * the adapter insert the banner at position 4, so the count is 5 + 1 = 6 and the fifth camera
     * moves to position 5. The layout manager's lookup gives that banner both spans and each
     * camera one.
     */
    @Test
    public void bannerTakesTheFullRowAfterTwoRowsOnlyWhenMoreCamerasFollow() {
        List<Camera> cameras = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            cameras.add(new Camera());
        }
        CameraAdapter adapter = new CameraAdapter(cameras, 2, null);
        assertEquals(4, adapter.getItemCount());

        cameras.add(new Camera());
        adapter.setModels(cameras);
        assertEquals(6, adapter.getItemCount());
        assertEquals(R.layout.item_banner, adapter.getItemViewType(4));
        assertEquals(R.layout.item_camera, adapter.getItemViewType(5));
        assertTrue(adapter.getModel(5) == cameras.get(4));

        GridLayoutManager.SpanSizeLookup spans = new CamerasGridLayoutManager(RuntimeEnvironment.getApplication(), 2).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(3));
        assertEquals(2, spans.getSpanSize(4));
        assertEquals(1, spans.getSpanSize(5));
    }

    /**
     * Before any data is loaded, only the favourites tag exists. After the sample loads, it is
     * placed second, behind the first server tag, and takes its name from a string resource.
     */
    @Test
    public void favouritesTagGoesSecondOrFirstWithoutServerTags() throws IOException {
        ModelCache cache = ModelCache.getInstance();
        assertEquals("[favorite]", tagIds(cache).toString());
        loadSample();
        assertEquals("[beach, favorite, city, mountains]", tagIds(cache).toString());
        assertEquals(R.string.favorite, cache.getTags().get(1).getNameResId());
    }

    /**
     * Walks through the default-tag choice: an empty setting leaves the current tag as it was, a
     * named tag is taken, and the favourites setting falls back to the first tag, "beach", while
     * no camera is a favourite. getTagById still returns null for the favourites id afterwards.
     */
    @Test
    public void defaultTagFallsBackToTheFirstTagWhileThereAreNoFavourites() throws IOException {
        ModelCache cache = loadSample();
        Settings settings = Settings.getInstance();

        cache.setCurrentTag("city");
        settings.setDefaultTagFilter("");
        cache.setDefaultCurrentTag();
        assertEquals("city", cache.getCurrentTag());

        settings.setDefaultTagFilter("mountains");
        cache.setDefaultCurrentTag();
        assertEquals("mountains", cache.getCurrentTag());

        settings.setDefaultTagFilter(ModelCache.TAG_ID_FAVORITE);
        cache.setDefaultCurrentTag();
        assertEquals("beach", cache.getCurrentTag());

        // Marking stream "4" as a favourite gives the favourites tag one camera, which then heads
        // its list.
        cache.decideFavoriteStatusForCamera(cache.getCameraByStreamId("4"));
        cache.setDefaultCurrentTag();
        assertEquals(ModelCache.TAG_ID_FAVORITE, cache.getCurrentTag());
        assertEquals("Favourites", cache.getCurrentTagName(RuntimeEnvironment.getApplication()));
        assertEquals("4", cache.getCurrentList().get(0).getStreamId());
        assertNull(cache.getTagById(ModelCache.TAG_ID_FAVORITE));
    }

    /** The link a tap on the banner row opens, or null. */
    private static String bannerLink(MainActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.bannerImageView).performClick();
        // Robolectric records started activities instead of starting them, so a null here means
        // the click opened nothing.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    /**
     * The first half empties the banner list, so camera rows still show and the row at position 4
     * opens nothing. The second half restores the banners, each with a zero time, and checks that
     * after the refresh the first banner shows.
     */
    @Test
    public void aReplyWithoutBannersOrWithoutTheirTimesShowsTheGridAndRotatesNothing() throws Exception {
        // The sample's banners move under a key the app does not read.
        editData("\"banners\": [", "\"banners\": [], \"dropped\": [");
        MainActivity activity = openMainScreen();
        assertEquals("7. Sunset Beach", rowText(activity, 0));
        assertNull(bannerLink(activity));

        // The banners come back, each with no time to show.
        editData("\"banners\": [], \"dropped\": [", "\"banners\": [");
        // Both sample timeouts, 5 and 15, are replaced one by one, so no banner keeps a display
        // time.
        editData("\"timeout\": 5", "\"timeout\": 0");
        editData("\"timeout\": 15", "\"timeout\": 0");
        updateTimerTick();
        AppHost.runFor(1500);
        assertEquals("http://shop.example/surf", bannerLink(activity));
    }

    /**
     * The rotation is first moved to the second banner, then a reply with only the first banner
     * arrives. The row must fall back to index 0 rather than keep an index past the end of the
     * list.
     */
    @Test
    public void aReplyWithFewerBannersThanTheRotationReachedShowsTheFirst() throws Exception {
        MainActivity activity = openMainScreen();
        // After a refresh, the banner row's first tick moves on to the second banner.
        updateTimerTick();
        assertTrue(AppHost.runUntil(3000, () -> "http://shop.example/hotel".equals(bannerLink(activity))));

        // Closing the list after the first banner's entry moves every later banner under the
        // unread key, leaving one banner.
        editData("\"timeout\": 5},", "\"timeout\": 5}], \"dropped\": [");
        updateTimerTick();
        AppHost.runFor(1500);
        assertEquals("http://shop.example/surf", bannerLink(activity));
    }
}
