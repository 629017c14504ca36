/*
 * Keeps one video view for the whole app and builds the stream URLs it plays. init reads the
 * server base URLs and index suffixes from resources and inflates the view. getVideoPath turns a
 * stream id into a tokenised URL for the chosen protocol, and getVideoView hands the shared view
 * to the caller after telling the previous owner to detach it. stop ends playback and drops the
 * view, so the next getVideoView inflates a new one with the context kept from init.
 */
package by.soldalio.sochicamera.service.local;

import android.content.Context;
import android.view.View;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.VideoProtocol;
import by.soldalio.sochicamera.view.SochiVideoView;

public class VideoViewService {

    public interface OnVideoViewListener {
        void onDetachVideoView();
    }

    private static final String PARAMETER_TOKEN = "token";

    private static VideoViewService instance;

    private Context mContext;
    private SochiVideoView mVideoView;
    private OnVideoViewListener mOnVideoViewListener;

    /**
     * Server bases and index suffixes stay empty until init fills them from resources.
     */
    private String mRtmpUrl = "";
    private String mRtspUrl = "";
    private String mHttpUrl = "";

    private String mHlsIndex = "";
    private String mHdsIndex = "";

    private VideoViewService() {
    }

    public static VideoViewService getInstance() {
        if (instance == null) {
            synchronized (VideoViewService.class) {
                if (instance == null) {
                    instance = new VideoViewService();
                }
            }
        }
        return instance;
    }

    private void createView() {
        // Inflated with no parent, so whichever screen takes it attaches it itself.
        mVideoView = (SochiVideoView) View.inflate(mContext, R.layout.fragment_video_view, null);
        mVideoView.setVideoQuality(16);
        mVideoView.requestFocus();
    }

    private String getHdsUrl(String id) {
        return mHttpUrl + id + mHdsIndex;
    }

    private String getHlsUrl(String id) {
        return mHttpUrl + id + mHlsIndex;
    }

    /**
     * Prefers the SD stream id and falls back to HD when the SD id is null or empty.
     */
    private String getId(Camera camera) {
        String id = camera.getSd();
        if (id == null || id.isEmpty()) {
            id = camera.getHd();
        }
        return id;
    }

    private String getRtmpUrl(String id) {
        return mRtmpUrl + id;
    }

    private String getRtspUrl(String id) {
        return mRtspUrl + id;
    }

    private String getTokenParameter() {
        return "?" + PARAMETER_TOKEN + "=" + ModelCache.getInstance().getToken();
    }

    /**
     * The path is built from parts: for HLS it is the HTTP base, the camera id, the HLS index
     * suffix, then "?token=" and the cached token; RTMP and RTSP use their own base plus the id.
     */
    public String getVideoPath(String streamId, VideoProtocol protocol) {
        Camera camera = ModelCache.getInstance().getCameraByStreamId(streamId);
        // An unknown stream id gives an empty string rather than null.
        if (camera == null) {
            return "";
        }
        String id = getId(camera);
        String videoPath = "";
        switch (protocol) {
            case HDS:
                videoPath = getHdsUrl(id);
                break;
            case HLS:
                videoPath = getHlsUrl(id);
                break;
            case RTMP:
                videoPath = getRtmpUrl(id);
                break;
            case RTSP:
                videoPath = getRtspUrl(id);
                break;
        }
        // The token goes only on a non-empty path, so a protocol outside the four cases stays
        // empty.
        if (!videoPath.isEmpty()) {
            videoPath += getTokenParameter();
        }
        return videoPath;
    }

    public SochiVideoView getVideoView() {
        // The previous holder is told to detach first, since an Android view can have only one
        // parent.
        if (mOnVideoViewListener != null) {
            mOnVideoViewListener.onDetachVideoView();
        }
        if (mVideoView == null) {
            createView();
        }
        mVideoView.requestFocus();
        return mVideoView;
    }

    public void init(Context context) {
        mContext = context;

        mRtmpUrl = mContext.getResources().getString(R.string.settings_server_rtmp_video_url);
        mRtspUrl = mContext.getResources().getString(R.string.settings_server_rtsp_video_url);
        mHttpUrl = mContext.getResources().getString(R.string.settings_server_http_video_url);

        mHlsIndex = mContext.getResources().getString(R.string.settings_http_video_index_hls);
        mHdsIndex = mContext.getResources().getString(R.string.settings_http_video_index_hds);

        createView();
    }

    public void setOnVideoViewListener(OnVideoViewListener onVideoViewListener) {
        mOnVideoViewListener = onVideoViewListener;
    }

    public void stop() {
        if (mOnVideoViewListener != null) {
            mOnVideoViewListener.onDetachVideoView();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mVideoView = null;
        mOnVideoViewListener = null;
    }

}
