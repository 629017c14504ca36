/*
 * Checks three rules with no screen shown: how the camera pager maps its pages, which stream ids a
 * tapped camera yields, and how a video path is built from the camera data for each protocol.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;

import by.soldalio.sochicamera.adapter.pager.CameraPageFragmentAdapter;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.VideoProtocol;
import by.soldalio.sochicamera.service.local.VideoViewService;
import by.soldalio.sochicamera.util.CamerasUtil;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoRulesTest extends AppTestSupport {

    private static CameraPageFragmentAdapter pager(String... streamIds) {
        // The other constructor arguments are null; counting and mapping pages need only the
        // stream ids.
        return new CameraPageFragmentAdapter(null, null, new ArrayList<>(Arrays.asList(streamIds)), null, null);
    }

    @Test
    public void extraPageAtEachEndMapsToTheOtherEndOnlyFromTwoStreams() {
        CameraPageFragmentAdapter three = pager("a", "b", "c");
        assertEquals(5, three.getCount());
        assertEquals(1, three.getFirstVirtualPosition());
        // With three streams, page 0 copies the last stream (2) and page 4 the first (0); pages 1
        // to 3 are the real ones in order.
        int[] real = {2, 0, 1, 2, 0};
        for (int virtual = 0; virtual < real.length; virtual++) {
            assertEquals(real[virtual], three.getPosition(virtual));
        }
        CameraPageFragmentAdapter one = pager("a");
        // A single stream gets no extra pages, and an empty list gets no pages at all.
        assertEquals(1, one.getCount());
        assertEquals(0, one.getFirstVirtualPosition());
        assertEquals(0, one.getPosition(0));
        assertEquals(0, pager().getCount());
    }

    @Test
    public void streamIdsStartAtTheTappedCameraWrapAndSkipUnavailableOnes() {
        List<Camera> cameras = new ArrayList<>();
        for (String id : new String[]{"9", "8", "7", "6"}) {
            Camera camera = new Camera();
            camera.setStreamId(id);
            camera.setAlive(!id.equals("8"));
            cameras.add(camera);
        }
        // "6" is not alive but has an hd id, and it still appears below, while "8", not alive and
        // with no hd id, is left out.
        cameras.get(3).setAlive(false);
        cameras.get(3).setHd("hd");
        // From index 2 the list runs 7, then 6, then wraps to 9, skipping 8.
        assertEquals(Arrays.asList("7", "6", "9"), CamerasUtil.getStreamIdsList(2, cameras));
        assertEquals(Arrays.asList("9", "7", "6"), CamerasUtil.getStreamIdsList(0, cameras));
        assertEquals(Collections.singletonList("9"), CamerasUtil.getStreamIdsList(0, cameras.subList(0, 2)));
    }

    @Test
    public void videoPathTakesTheSdIdElseHdWithTheProtocolsPartsAndToken() throws IOException {
        loadSample();
        VideoViewService videos = VideoViewService.getInstance();
        assertEquals("http://video.example/hls/lighthouse_sd/index.m3u8?token=sample-token-42",
                videos.getVideoPath("1", VideoProtocol.HLS));
        assertEquals("http://video.example/hls/promenade_hd/manifest.f4m?token=sample-token-42",
                videos.getVideoPath("3", VideoProtocol.HDS));
        assertEquals("rtmp://video.example/live/cable_sd?token=sample-token-42", videos.getVideoPath("8", VideoProtocol.RTMP));
        // Clearing stream 1's sd id makes its path fall back to the hd id.
        ModelCache.getInstance().getCameraByStreamId("1").setSd("");
        assertEquals("rtsp://video.example/live/lighthouse_hd?token=sample-token-42", videos.getVideoPath("1", VideoProtocol.RTSP));
        // An unknown stream id gives an empty path, not an exception.
        assertEquals("", videos.getVideoPath("99", VideoProtocol.HLS));
    }
}
