/*
 * Tests, each without the main screen, the pieces the background jobs are built on: the ICY
 * metadata reader, the image downloader that answers from its disk cache, the favourites table,
 * the vertical drag detector and BaseTask's callback delivery. Each test talks to its class
 * directly and checks what comes back. The metadata and image tests read from the sample server,
 * first editing its data or the files next to dataFile.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import by.soldalio.sochicamera.dao.model.Favorites;
import by.soldalio.sochicamera.event.touch.OnVerticalDragListener;
import by.soldalio.sochicamera.event.touch.VerticalDragGestureDetector;
import by.soldalio.sochicamera.service.db.DaoServiceFactory;
import by.soldalio.sochicamera.service.db.FavoritesDBService;
import by.soldalio.sochicamera.task.BaseTask;
import by.soldalio.sochicamera.util.IcyStreamMeta;
import by.soldalio.sochicamera.util.LocalOnlyOkHttpDownloader;

import com.squareup.picasso.Downloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AppHost;

public class RulesUnderTheJobsTest extends AppTestSupport {

    /**
     * The stream title "Sea Breeze Band - Morning Waves" splits at the dash into artist and title.
     * A title without a dash becomes the whole title with an empty artist. A reply without the
     * icy-metaint header makes getTitle throw IOException.
     */
    @Test
    public void icyTitleSplitsAtTheDashAndAStreamWithoutMetadataFails() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta(new URL("http://radio.example/stream"));
        assertEquals("Sea Breeze Band", meta.getArtist());
        assertEquals("Morning Waves", meta.getTitle());

        editData("Sea Breeze Band - Morning Waves", "Station jingle");
        meta = new IcyStreamMeta(new URL("http://radio.example/stream"));
        assertEquals("Station jingle", meta.getTitle());
        assertEquals("", meta.getArtist());

        try {
            new IcyStreamMeta(new URL("http://webcams-api.example/cams.json")).getTitle();
            fail("no icy-metaint");
        } catch (IOException expected) {
        }
    }

    @Test
    public void imagesAreAnsweredFromTheDiskCacheOnceFetched() throws Exception {
        // The image is copied next to dataFile under a new name, so that only the first request of
        // this test can be served from disk.
        File image = new File(dataFile.getParentFile(), "once.png");
        Files.copy(new File("stubs/server/data/img/cam.png").toPath(), image.toPath());
        LocalOnlyOkHttpDownloader downloader = new LocalOnlyOkHttpDownloader(RuntimeEnvironment.getApplication());
        Uri uri = Uri.parse("http://webcams-api.example/once.png");
        Downloader.Response fetched = downloader.load(uri, 0);
        while (fetched.getInputStream().read() >= 0) {
            // read to the end, so the cache keeps it
        }
        fetched.getInputStream().close();
        // Deleting the file removes the served copy, so the second load can succeed only from the
        // cache.
        assertTrue(image.delete());

        Downloader.Response cached = downloader.load(uri, 0);
        // Equal content lengths show that the cached reply is the image fetched before.
        assertEquals(fetched.getContentLength(), cached.getContentLength());
        try {
            // never.png was never cached and never present, so the load fails with a
            // ResponseException.
            downloader.load(Uri.parse("http://webcams-api.example/never.png"), 0);
            fail("not cached and not served");
        } catch (Downloader.ResponseException expected) {
        }
    }

    /**
     * save with a null id inserts a row and gives the object an id that readById then finds.
     * Saving the same object again replaces its row, so there are still two rows, and that row
     * then has a positive dateAdded.
     */
    @Test
    public void favouritesAreStoredReplacedFoundByRowIdAndDeleted() {
        FavoritesDBService favorites = DaoServiceFactory.getInstance().getService(FavoritesDBService.class);
        Favorites first = new Favorites(null, "4", null);
        favorites.save(first);
        favorites.save(new Favorites(null, "7", null));
        assertEquals(2, favorites.readAll().size());
        assertEquals("4", favorites.readById(first.getId()).getStreamId());

        first.setStreamId("5");
        favorites.save(first);
        assertEquals(2, favorites.readAll().size());
        assertEquals("5", favorites.readById(first.getId()).getStreamId());
        assertTrue(favorites.readById(first.getId()).getDateAdded() > 0);

        // delete removes only that row, and deleteAll empties the table.
        favorites.delete(first);
        assertNull(favorites.readById(first.getId()));
        assertEquals(1, favorites.readAll().size());
        favorites.deleteAll();
        assertTrue(favorites.readAll().isEmpty());
    }

    /**
     * Each swipe is {startX, startY, endX, endY}, sent as a DOWN, three MOVEs and an UP, 10 ms
     * apart at quarter steps; the first swipe's third event is at y = 400 + (50 − 400) × 2 / 4 =
     * 225. The upward swipe of 350 px reports top and the downward one reports bottom. The third
     * swipe, 390 px across and 60 px down, reports nothing.
     */
    @Test
    public void onlyAMostlyVerticalFlingIsADragAndItsDirectionPicksTheEdge() {
        final List<String> drags = new ArrayList<>();
        VerticalDragGestureDetector detector = new VerticalDragGestureDetector(RuntimeEnvironment.getApplication(),
                new OnVerticalDragListener() {
                    @Override
                    public void onTopDrag() {
                        drags.add("top");
                    }

                    @Override
                    public void onBottomDrag() {
                        drags.add("bottom");
                    }
                });
        float[][] swipes = {{10, 400, 10, 50}, {10, 50, 10, 400}, {10, 100, 400, 160}};
        for (float[] swipe : swipes) {
            long now = SystemClock.uptimeMillis();
            for (int step = 0; step <= 4; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                MotionEvent event = MotionEvent.obtain(now, now + 10 * step, action,
                        swipe[0] + (swipe[2] - swipe[0]) * step / 4, swipe[1] + (swipe[3] - swipe[1]) * step / 4, 0);
                detector.onTouchEvent(event);
                // recycle returns the event to MotionEvent's pool once the detector has handled
                // it.
                event.recycle();
            }
        }
        assertEquals("[top, bottom]", drags.toString());
    }

    /**
     * The handler records whether it runs on the main looper. One task returns "done" and the next
     * throws IOException("failed"), whose message must reach onError.
     */
    @Test
    public void aTaskReportsItsResultOrItsFailureOnTheMainThread() {
        final List<String> reports = new ArrayList<>();
        BaseTask.OnCallbackHandler<String> handler = new BaseTask.OnCallbackHandler<String>() {
            @Override
            public void onSuccess(String result) {
                reports.add(Looper.myLooper() == Looper.getMainLooper() ? "main " + result : "off main");
            }

            @Override
            public void onError(Exception e) {
                reports.add(Looper.myLooper() == Looper.getMainLooper() ? "main " + e.getMessage() : "off main");
            }
        };
        for (final String outcome : new String[]{"done", "failed"}) {
            // The task is built with null as its first argument; the outcome reaches the handler.
            new BaseTask<Void, Void, String>(null, handler) {
                @Override
                protected String doExecute(Void... params) throws Exception {
                    if (outcome.equals("failed")) {
                        throw new IOException(outcome);
                    }
                    return outcome;
                }
            }.executeAsyncTask();
            // Waits for this task's report before the next task starts, so the order of the
            // reports is fixed.
            final int count = reports.size() + 1;
            assertTrue(AppHost.runUntil(3000, () -> reports.size() == count));
        }
        assertEquals("[main done, main failed]", reports.toString());
    }
}
