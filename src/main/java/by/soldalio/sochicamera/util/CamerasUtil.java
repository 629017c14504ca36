/*
 * Orders camera stream ids so that browsing starts at a chosen camera and wraps around the list.
 * Cameras judged unavailable are left out.
 */
package by.soldalio.sochicamera.util;

import by.soldalio.sochicamera.model.Camera;

import java.util.ArrayList;
import java.util.List;

public class CamerasUtil {

    private CamerasUtil() {
    }

    /**
     * pCameraIndex must lie between zero and the list size. For index 2 of four cameras the order
     * is 2, 3, 0, 1. A larger index makes the second loop read past the end.
     */
    public static ArrayList<String> getStreamIdsList(int pCameraIndex, List<Camera> pList) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = pCameraIndex; i < pList.size(); i++) {
            Camera camera = pList.get(i);
            if (isAvailable(camera)) {
                result.add(camera.getStreamId());
            }
        }
        for (int i = 0; i < pCameraIndex; i++) {
            Camera camera = pList.get(i);
            if (isAvailable(camera)) {
                result.add(camera.getStreamId());
            }
        }
        return result;
    }

    /**
     * A camera counts if it has an HD or SD source or reports itself alive.
     */
    public static boolean isAvailable(Camera camera) {
        return camera.getHd() != null || camera.getSd() != null || camera.isAlive();
    }
}
