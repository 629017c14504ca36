/*
 * Shows one camera's HLS stream in the video view handed out by VideoViewService; a VideoViewEvent
 * decides which fragment, by position, holds the view. The arguments bundle is the lasting state:
 * mapArguments rereads it in mapViews and onResume, while onSaveInstanceState and the event
 * handler write back into it. mapViews attaches or detaches the view, initActions wires the path,
 * the listeners and the camera name, and onResume reattaches the view and restarts playback.
 * onPause and onDestroy detach it. mPlayFlag records whether playback was requested.
 */
package by.soldalio.sochicamera.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.holder.CameraNamePanelViewHolder;
import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.event.VideoViewEvent;
import by.soldalio.sochicamera.event.touch.VerticalDragGestureDetector;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.VideoProtocol;
import by.soldalio.sochicamera.service.local.VideoViewService;
import by.soldalio.sochicamera.view.SochiVideoView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;

public class CameraFragment extends BaseFragment implements VideoViewService.OnVideoViewListener, View.OnTouchListener {

    /**
     * Prefix for log messages; the log tag itself is left empty.
     */
    public static final String CAMERA_FRAGMENT_TAG = "MEDIA_PLAYER : ";
    public static final String ARG_STREAM_ID = "streamId";
    public static final String ARG_INIT_VIDEO_VIEW = "initVideoView";
    public static final String ARG_ACTIVE_POSITION = "activePosition";
    private String mStreamId;
    private CenterLayout mVideoViewCenterLayout;
    private SochiVideoView mVideoView;
    private RelativeLayout mRootRelativeLayout;
    private CameraNamePanelViewHolder cameraNamePanelHolder;
    private VerticalDragGestureDetector mGestureDetector;
    private ProgressBar mLoadProgressBar;
    private String mPath;
    private boolean mPlayFlag = false;
    private boolean mInitVideoView = false;
    private int mActivePosition;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_camera;
    }

    @Override
    protected void initActions() {
        Log.i("", CAMERA_FRAGMENT_TAG + "initActions; mStreamId=" + mStreamId);

        mRootRelativeLayout.setOnTouchListener(this);

        // Resolved on each initActions as an HLS path; an empty result skips playback setup in
        // initActionsVideoView.
        mPath = VideoViewService.getInstance().getVideoPath(mStreamId, VideoProtocol.HLS);

        Log.i("", CAMERA_FRAGMENT_TAG + "path=" + mPath + "; mStreamId =" + mStreamId);

        if (mInitVideoView) {
            initActionsVideoView();
        }

        // The label is the stream id, a dot and the cached camera name, e.g. stream 12 named Port
        // gives "12. Port".
        String name = mStreamId + ". " + ModelCache.getInstance().getCameraNameByStreamId(mStreamId);
        cameraNamePanelHolder.updateView(name);

    }

    @Override
    protected void mapViews(View view) {

        // Arguments are read first, so that mInitVideoView decides below whether this fragment
        // takes the video view.
        mapArguments();

        Log.i("", CAMERA_FRAGMENT_TAG + "mapViews; mStreamId=" + mStreamId);

        mRootRelativeLayout = (RelativeLayout) view.findViewById(R.id.rootRelativeLayout);
        mVideoViewCenterLayout = (CenterLayout) view.findViewById(R.id.videoViewCenterLayout);
        mLoadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
        cameraNamePanelHolder = new CameraNamePanelViewHolder(view.findViewById(R.id.infoPanelRelativeLayout));

        if (mInitVideoView) {
            mapVideoView();
        } else {
            // A fragment not chosen for the video view starts detached, which also clears its name
            // panel.
            onDetachVideoView();
        }

    }

    @Override
    public void onDestroy() {
        Log.i("", CAMERA_FRAGMENT_TAG + "onDestroy; mStreamId=" + mStreamId);

        if (mVideoViewCenterLayout != null) {
            mVideoViewCenterLayout.removeAllViews();
        }
        mGestureDetector = null;
        onDetachVideoView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        onDetachVideoView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereading picks up changes made while paused, such as the event handler clearing the
        // init flag, so a fragment that lost the view does not take it back.
        mapArguments();
        Log.i("", CAMERA_FRAGMENT_TAG + "onResume; mStreamId=" + mStreamId);

        showProgress();
        // The owning fragment reattaches; any other restarts only if it was playing before. The
        // progress bar shown above stays until buffering hides it.
        if (mInitVideoView) {
            initVideoView();
        } else if (mPlayFlag) {
            initVideoView();
            play();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_STREAM_ID, mStreamId);
        outState.putBoolean(ARG_INIT_VIDEO_VIEW, mInitVideoView);
        outState.putInt(ARG_ACTIVE_POSITION, mActivePosition);
        // Also written into the arguments, because mapArguments always reads from the arguments
        // and not from saved state; a resumed instance therefore sees current values.
        getArguments().putString(ARG_STREAM_ID, mStreamId);
        getArguments().putBoolean(ARG_INIT_VIDEO_VIEW, mInitVideoView);
        getArguments().putInt(ARG_ACTIVE_POSITION, mActivePosition);
        super.onSaveInstanceState(outState);
    }

    private void mapArguments() {
        mStreamId = getArguments().getString(ARG_STREAM_ID, "");
        mInitVideoView = getArguments().getBoolean(ARG_INIT_VIDEO_VIEW, false);

        mActivePosition = getArguments().getInt(ARG_ACTIVE_POSITION, 0);

    }

    private void play() {

        Log.i("", CAMERA_FRAGMENT_TAG + "play; mStreamId=" + mStreamId);

        mVideoView.requestFocus();
        mVideoView.start();
        mPlayFlag = true;

    }

    private void pause() {

        Log.i("", CAMERA_FRAGMENT_TAG + "pause; mStreamId=" + mStreamId);

        mVideoView.pause();
        // The progress bar is shown while paused and hidden again on the next play click.
        showProgress();
        mPlayFlag = false;
    }

    /**
     * Takes the view from the service and replaces whatever this layout held; this fragment
     * becomes the service's listener, whose callback is onDetachVideoView.
     */
    private void mapVideoView() {
        Log.i("", CAMERA_FRAGMENT_TAG + "mapVideoView; mStreamId=" + mStreamId);

        mVideoView = VideoViewService.getInstance().getVideoView();
        mVideoViewCenterLayout.removeAllViews();
        mVideoViewCenterLayout.removeAllViewsInLayout();
        mVideoViewCenterLayout.addView(mVideoView);
        VideoViewService.getInstance().setOnVideoViewListener(this);
    }

    public void initVideoView() {
        mInitVideoView = true;
        mapVideoView();
        initActionsVideoView();
        cameraNamePanelHolder.showCameraNamePanel();
    }

    private void initActionsVideoView() {

        Log.i("", CAMERA_FRAGMENT_TAG + "initActionsVideoView; mStreamId=" + mStreamId);
        Log.i("", CAMERA_FRAGMENT_TAG + "initActionsVideoView; mPath=" + mPath);

        // With no stream path nothing is wired or played, and the view stays attached without
        // listeners.
        if (!mPath.isEmpty()) {

            mVideoView.requestFocus();
            mVideoView.setVideoURI(Uri.parse(mPath));


            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i("", CAMERA_FRAGMENT_TAG + "onPrepared; mStreamId=" + mStreamId);

                    // Once the stream is ready, the view's layout is refreshed for the current
                    // configuration, and then playback starts.
                    mVideoView.updateView(getActivity().getResources().getConfiguration());
                    play();

                }
            });


            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    // Each buffering update hides the progress bar and, if playback was requested,
                    // calls start again so play resumes after a stall.
                    mVideoView.updateView(getActivity().getResources().getConfiguration());

                    hideProgress();

                    if (mPlayFlag) {
                        play();
                    }
                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("", CAMERA_FRAGMENT_TAG + "onError; mStreamId=" + mStreamId);

                    // After reset and stop, the view is detached and rebuilt from scratch;
                    // returning true marks the error as handled.
                    mp.reset();
                    mp.stop();
                    onDetachVideoView();
                    initVideoView();
                    return true;
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.i("", CAMERA_FRAGMENT_TAG + "onClick; mStreamId=" + mStreamId);

                    // Clicks toggle: while playing, a click pauses and shows progress; while
                    // paused, it hides progress and plays.
                    if (mPlayFlag) {
                        pause();
                    } else {
                        hideProgress();
                        play();
                    }
                }
            };

            mVideoViewCenterLayout.setOnClickListener(clickListener);
            mVideoView.setOnClickListener(clickListener);

            mVideoViewCenterLayout.setOnTouchListener(this);
            // Start is requested before preparation; onPrepared calls play again once the stream
            // is ready.
            play();
        }
    }

    @Override
    public void onDetachVideoView() {

        // The name panel is destroyed even when no video view is held.
        cameraNamePanelHolder.destroy();
        if (mVideoView != null) {
            showProgress();
            // Only the field is cleared, so a later onResume rereads the argument and can
            // reattach.
            mInitVideoView = false;
            mVideoView.stopPlayback();
            // Removing the view from this layout frees it to join another fragment's layout, since
            // a view can have only one parent.
            mVideoViewCenterLayout.removeAllViews();
            mVideoView = null;
        }
    }

    @EventBusReceiver
    public void onEventMainThread(VideoViewEvent event) {
        // Only the fragment at the event's position keeps the video view; every other one
        // detaches and gives up its claim on the view and on playback, so a resume leaves the view
        // where it is.
        if (event.getActivePosition() != mActivePosition) {
            getArguments().putBoolean(ARG_INIT_VIDEO_VIEW, false);
            mPlayFlag = false;
            onDetachVideoView();
        } else {
            initVideoView();
        }
    }


    private void showProgress() {
        if (mLoadProgressBar != null) {
            mLoadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        mVideoView.updateView(getActivity().getResources().getConfiguration());

        if (mLoadProgressBar != null) {
            mLoadProgressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // mGestureDetector comes from setGestureDetector and is cleared in onDestroy. Any
            // exception from it, including when none is set, is logged so the name panel still
            // gets the event.
            mGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
        cameraNamePanelHolder.onTouchVideoView(event);
        return true;
    }


    /**
     * Supplied by the host; without it, touches reach only the name panel.
     */
    public void setGestureDetector(VerticalDragGestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }


}
