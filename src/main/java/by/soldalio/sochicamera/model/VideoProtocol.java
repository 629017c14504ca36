/*
 * Names four streaming protocols that a video stream can use.
 */
package by.soldalio.sochicamera.model;

public enum VideoProtocol {
    RTMP, RTSP, HLS, HDS
}
