/*
 * Orders cameras by the number embedded in their stream id, largest first.
 */
package by.soldalio.sochicamera.model;

import java.util.Comparator;

public class CameraComparator implements Comparator<Camera> {

    private int toNumber(String streamId) {
        // Keeps digits and dots, then drops the dots, so "cam1.23" becomes 123; an id with no
        // digits fails to parse.
        String id = streamId.replaceAll("[^\\d.]", "");
        return Integer.parseInt(id.replace(".", ""));
    }

    @Override
    public int compare(Camera lhs, Camera rhs) {
        Integer lCameraId = toNumber(lhs.getStreamId());
        Integer rCameraId = toNumber(rhs.getStreamId());
        return rCameraId.compareTo(lCameraId);
    }
}
