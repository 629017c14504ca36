/*
 * Follows a tap on the camera grid to the video screen: an unavailable camera only shows a toast,
 * and an available one opens VideoActivity with the stream ids to page through. There the test
 * checks the page count with the extra end pages, the stream URL, the info panel's auto-hide and
 * tap-to-show, and the wrap from the first extra page. It also checks that a fling finishes the
 * screen and stops playback. Time passes only through AppHost.runUntil and runFor.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import by.soldalio.sochicamera.fragment.CameraFragment;
import by.soldalio.sochicamera.fragment.CameraListFragment;
import by.soldalio.sochicamera.view.SochiVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import standin.AppHost;

public class VideoJobTest extends AppTestSupport {

    /** The page whose CameraFragment holds the shared video view, or null. */
    private static CameraFragment pageWithVideo(VideoActivity activity) {
        // Takes the activity's first fragment as the pager's host; its child fragments are the
        // camera pages.
        Fragment pager = activity.getSupportFragmentManager().getFragments().get(0);
        CameraFragment found = null;
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // Only the page that holds the shared video view has a child in its centre layout;
            // finding a second such page fails the test.
            if (page instanceof CameraFragment && page.getView() != null
                    && ((ViewGroup) page.getView().findViewById(R.id.videoViewCenterLayout)).getChildCount() > 0) {
                assertNull("one video view only", found);
                found = (CameraFragment) page;
            }
        }
        return found;
    }

    private static ShadowVideoView video(CameraFragment page) {
        ViewGroup center = (ViewGroup) page.getView().findViewById(R.id.videoViewCenterLayout);
        assertTrue(center.getChildAt(0) instanceof SochiVideoView);
        return shadowOf((VideoView) center.getChildAt(0));
    }

    private static int drawFrame(ViewPager pager) {
        // computeScroll advances any running smooth scroll by one step, as a drawn frame would.
        pager.computeScroll();
        return pager.getCurrentItem();
    }

    @Test
    public void tappingACameraPlaysItsStreamInAWrappingPager() {
        MainActivity main = openMainScreen();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(main.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The ids start at the tapped camera, wrap round the list and leave out unavailable
        // cameras, as VideoRulesTest checks.
        assertEquals(Arrays.asList("2", "1", "7", "6", "3"),
                intent.getStringArrayListExtra(CameraListFragment.ARG_STREAM_IDS_ARRAY_LIST));

        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.camerasViewPager);
        assertTrue(AppHost.runUntil(5000, () -> pageWithVideo(activity) != null
                && video(pageWithVideo(activity)).getCurrentVideoState() == ShadowVideoView.START));
        // Five streams plus one extra page at each end give seven pages, and the first real stream
        // sits at page 1.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        final CameraFragment first = pageWithVideo(activity);
        assertEquals("http://video.example/hls/pier_sd/index.m3u8?token=sample-token-42", video(first).getVideoURIString());

        final View panel = first.getView().findViewById(R.id.infoPanelRelativeLayout);
        assertEquals("2. Pier", ((TextView) panel.findViewById(R.id.cameraNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());
        long shown = System.currentTimeMillis();
        assertTrue(AppHost.runUntil(8000, () -> panel.getVisibility() == View.GONE));
        // The panel hides on its own only after more than three seconds.
        assertTrue(System.currentTimeMillis() - shown > 3000);
        tap(first.getView());
        AppHost.runFor(500);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Robolectric draws no frames, so the frames' scroll step is run here.
        pager.setCurrentItem(0, true);
        // Page 0 is the extra copy of the last stream, id 3. The adapter maps it to real position
        // 4, whose own page is 5, so the pager must end on page 5, playing stream 3's promenade_hd
        // URL.
        assertTrue(AppHost.runUntil(5000, () -> drawFrame(pager) == 5 && pageWithVideo(activity) != null
                && video(pageWithVideo(activity)).getVideoURIString().contains("/promenade_hd/")));

        View page = pageWithVideo(activity).getView();
        ShadowVideoView playing = video(pageWithVideo(activity));
        // The shadow is read before the fling, so the check below still sees the view that was
        // playing when the activity finishes.
        fling(page, 100, 400);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowVideoView.STOP, playing.getCurrentVideoState());
    }
}
