/*
 * Shows the camera grid with pull-to-refresh, a tag filter panel, a radio panel and a dimming
 * overlay that is shown while a dialog or the radio panel is up. Camera data lives in the shared
 * ModelCache. updateData fetches it over the network, stores it there and passes the cache's
 * current list through updateModels into mCameras and the CameraAdapter. Tapping an available
 * camera opens VideoActivity with a list of stream ids, and a long press toggles the camera's
 * favorite status. On save, the radio panel visibility, overlay visibility and selected tag are
 * written into the fragment arguments, where mapViews and initActions read them back.
 */
package by.soldalio.sochicamera.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.VideoActivity;
import by.soldalio.sochicamera.adapter.recycler.BaseRecyclerViewAdapter;
import by.soldalio.sochicamera.adapter.recycler.CameraAdapter;
import by.soldalio.sochicamera.dialog.DialogUtil;
import by.soldalio.sochicamera.dialog.NoConnectionDialog;
import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.event.RadioPanelEvent;
import by.soldalio.sochicamera.fragment.holder.CameraListToolbarHolder;
import by.soldalio.sochicamera.fragment.holder.FilterFlowViewHolder;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.CameraResponse;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.service.local.BannerService;
import by.soldalio.sochicamera.service.local.UpdateDataService;
import by.soldalio.sochicamera.service.net.request.CameraRequest;
import by.soldalio.sochicamera.util.AsyncImageLoader;
import by.soldalio.sochicamera.util.CamerasUtil;
import by.soldalio.sochicamera.util.NetworkUtil;
import by.soldalio.sochicamera.util.Settings;
import by.soldalio.sochicamera.view.CamerasGridLayoutManager;
import by.soldalio.sochicamera.view.RadioPanelView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class CameraListFragment extends RadioPlayerBaseFragment implements UpdateDataService.UpdateDataListener,
        CameraListToolbarHolder.CameraListToolbarListener, FilterFlowViewHolder.FilterFlowViewListener {

    /**
     * Argument keys. CamerasPagerFragment reads its stream ids under the same
     * ARG_STREAM_IDS_ARRAY_LIST key.
     */
    public static final String ARG_OPENED_TAG = "openedTag";
    public static final String ARG_VISIBLE_RADIO_PANEL = "visibleRadioPanel";
    public static final String ARG_VISIBLE_BACKGROUND_DIALOG = "visibleBackgroundDialog";
    public static final String ARG_STREAM_IDS_ARRAY_LIST = "streamIdsArrayList";


    protected RecyclerView mRecyclerView;

    private Settings mSettings;
    private RadioPanelView mRadioPanel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CameraListToolbarHolder mCameraListToolbarHolder;
    private FilterFlowViewHolder mFilterFlowViewHolder;
    private RelativeLayout mBackgroundDialogRelativeLayout;

    private NoConnectionDialog.NoConnectionListener mNoConnectionListener;

    private CameraAdapter mCameraAdapter;
    /**
     * The list object given to the adapter. updateModels refills it, and the click handlers index
     * it after adjusting adapter positions.
     */
    private List<Camera> mCameras;
    /**
     * Read from the column_count integer resource. It sets the grid width and the two-row boundary
     * after which adapter positions run one ahead of camera indexes.
     */
    private int mColumnsCount;

    private int getColumnsCount() {
        return getActivity().getResources().getInteger(R.integer.column_count);
    }

    private void initRecyclerView() {
        // After a long press the filter panel's favorite icon is checked again, so it matches the
        // camera's new status.
        mCameraAdapter = new CameraAdapter(mCameras, mColumnsCount, new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onCameraItemClick(position);
            }

            @Override
            public void onLongClick(int position) {
                onCameraItemLongClick(position);
                mFilterFlowViewHolder.verifyIconFavorite();
            }
        });
        mRecyclerView.setLayoutManager(new CamerasGridLayoutManager(getActivity(), mColumnsCount));
        mRecyclerView.setAdapter(mCameraAdapter);
    }

    /**
     * Taps are ignored while the list is empty or when the adjusted index falls outside the list.
     */
    private void onCameraItemClick(int position) {
        if (!(mCameras == null || mCameras.isEmpty())) {
            // With 3 columns the boundary is 6. Positions up to 6 keep their value, and position 7
            // reads camera 6.
            if (position > mColumnsCount * 2) --position;
            if (!(position < 0 || position > mCameras.size() - 1)) {
                // An unavailable camera only shows a toast. Otherwise a stream id list built from
                // this index and the whole list goes to the video screen.
                if (!CamerasUtil.isAvailable(mCameras.get(position))) {
                    Toast.makeText(getActivity(), R.string.camera_not_available, Toast.LENGTH_LONG).show();
                } else {
                    startVideoActivity(CamerasUtil.getStreamIdsList(position, mCameras));
                }
            }
        }
    }

    private void onCameraItemLongClick(int position) {
        // Adapter positions after the first two rows are shifted by one extra item
        int cameraPosition = position > mColumnsCount * 2 ? position - 1 : position;
        Camera camera = mCameras.get(cameraPosition);
        if (!(camera == null || !CamerasUtil.isAvailable(camera))) {
            // ModelCache decides the new favorite status. The adapter is told the raw adapter
            // position, not the camera index, because that is the row to redraw.
            ModelCache.getInstance().decideFavoriteStatusForCamera(camera);
            mCameraAdapter.notifyItemChanged(position);
        } else {
            Toast.makeText(getActivity(), R.string.camera_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ids travel under ARG_STREAM_IDS_ARRAY_LIST, and mNavigationHandler performs the launch.
     */
    private void startVideoActivity(ArrayList<String> streamIdsList) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putStringArrayListExtra(ARG_STREAM_IDS_ARRAY_LIST, streamIdsList);
        mNavigationHandler.openActivity(intent, true);
    }

    /**
     * Does nothing while detached, because both branches need the activity. When offline it stops
     * the spinner, shows the no-connection dialog with the retry listener and shows the overlay.
     * Either retry or a later updateModels hides the overlay again.
     */
    private void updateData() {
        if (getActivity() != null) {
            if (!NetworkUtil.getInstance().isNetworkConnection()) {
                mSwipeRefreshLayout.setRefreshing(false);
                DialogUtil.showNoConnectionDialog(getFragmentManager(), mNoConnectionListener);
                mBackgroundDialogRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
                // The image memory cache is cleared before the request, so thumbnails are loaded
                // again after the refresh.
                AsyncImageLoader.getInstance().clearMemoryCache();
                mSpiceManager.execute(new CameraRequest(), new RequestListener<CameraResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onRequestSuccess(CameraResponse cameraResponse) {
                        // The response first replaces the cache's models. The cache's current
                        // list, not the raw response, then goes to the grid.
                        ModelCache.getInstance().setModels(cameraResponse);
                        updateModels(ModelCache.getInstance().getCurrentList());
                    }
                });
            }
        }
    }

    /**
     * Closes the filter panel, refreshes the toolbar tag name and filter layout, refills mCameras,
     * redraws the adapter, hides the overlay and stops the spinner. A null argument falls back to
     * the cache's current list.
     */
    private void updateModels(List<Camera> cameras) {
        mFilterFlowViewHolder.hideFilterView();
        List<Camera> list = cameras == null ? ModelCache.getInstance().getCurrentList() : cameras;
        onUpdateToolbarFilter(ModelCache.getInstance().getCurrentTagName(getActivity()));
        mFilterFlowViewHolder.updateFilterFlowLayout();
        // mCameras is refilled rather than replaced, so the click handlers keep indexing the same
        // list object.
        mCameras.clear();
        mCameras.addAll(list);
        mCameraAdapter.setModels(mCameras);
        mCameraAdapter.notifyDataSetChanged();
        mBackgroundDialogRelativeLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_camera_list;
    }

    @Override
    protected View.OnClickListener getToolbarFilterOnClickListener() {
        // Each tap on the toolbar filter flips the filter panel between open and closed.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFilterFlowViewHolder.isOpen()) {
                    mFilterFlowViewHolder.hideFilterView();
                } else {
                    mFilterFlowViewHolder.showFilterView();
                }
            }
        };
    }

    @Override
    protected void initActions() {
        mSettings = Settings.getInstance();
        mSettings.restore();
        mRadioPanel.initRadioPanelAnimation();
        //Init arguments from saved instance
        if (getArguments() != null && !getArguments().getString(ARG_OPENED_TAG, "").isEmpty()) {
            ModelCache.getInstance().setCurrentTag(getArguments().getString(ARG_OPENED_TAG, ""));
        } else {
            ModelCache.getInstance().setDefaultCurrentTag();
        }
        onUpdateToolbarFilter(ModelCache.getInstance().getCurrentTagName(getActivity()));

        // Retry closes the dialog and fetches again. If still offline, updateData shows the dialog
        // again. Set before the first updateData, which hands it to the dialog when offline.
        mNoConnectionListener = new NoConnectionDialog.NoConnectionListener() {
            @Override
            public void onRepeat() {
                DialogUtil.cancelNoConnectionDialog(getFragmentManager());
                mBackgroundDialogRelativeLayout.setVisibility(View.GONE);
                updateData();
            }
        };
        // A fetch starts only when the cache's current list is empty. Coming back to the screen
        // with cached cameras sends no request.
        if (ModelCache.getInstance().getCurrentList().isEmpty()) {
            updateData();
        }
        // Init radio panel visibility
        int visibility = mRadioPanel.isVisibleRadioPanel() ? View.VISIBLE : View.GONE;
        mRadioPanel.setVisibility(visibility);
        mRadioPanel.setFragmentManager(getFragmentManager());
        // Init recyclerView
        mCameras = ModelCache.getInstance().getCurrentList();
        mColumnsCount = getColumnsCount();
        initRecyclerView();
        // Item spacing comes from the button_list_space dimension.
        mRecyclerView.addItemDecoration(new BaseRecyclerViewAdapter.ActionButtonSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.button_list_space)));
        //      INIT FILTER VIEW
        mFilterFlowViewHolder.updateFilterFlowLayout();
        // INIT SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_500, R.color.red_500, R.color.yellow_500,
                R.color.blue_500, R.color.green_500, R.color.red_500);
        // Pulling the list runs the same fetch as a retry or a timed update.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.list_cameras_menu);
        // The holder reports arrow and filter text changes back through this fragment's listener
        // methods.
        mCameraListToolbarHolder = new CameraListToolbarHolder(toolbar, this);
        showToolbarFilterView();
    }

    @Override
    protected void mapViews(View view) {
        // The banner service is updated each time the views are mapped.
        BannerService.getInstance().update();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRadioPanel = (RadioPanelView) view.findViewById(R.id.radioPanel);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mFilterFlowViewHolder = new FilterFlowViewHolder((RelativeLayout) view.findViewById(R.id.filterRelativeLayout),
                this);
        mBackgroundDialogRelativeLayout = (RelativeLayout) view.findViewById(R.id.backgroundDialogRelativeLayout);
        //Init default arguments
        mRadioPanel.setVisibleRadioPanel(true);
        boolean visibleBackgroundDialog = false;
        if (getArguments() != null) {
            mRadioPanel.setVisibleRadioPanel(getArguments().getBoolean(ARG_VISIBLE_RADIO_PANEL, true));
            visibleBackgroundDialog = getArguments().getBoolean(ARG_VISIBLE_BACKGROUND_DIALOG, false);
        }
        if (visibleBackgroundDialog)
            mBackgroundDialogRelativeLayout.setVisibility(View.VISIBLE);
    }

    @EventBusReceiver
    public void onEventMainThread(RadioPanelEvent radioPanelEvent) {
        mRadioPanel.initRadioPanelAnimation();
        switch (radioPanelEvent) {
            case SHOW:
                mBackgroundDialogRelativeLayout.setVisibility(View.GONE);
                mRadioPanel.showRadioPanel();
                break;
            case HIDE:
                mBackgroundDialogRelativeLayout.setVisibility(View.VISIBLE);
                mRadioPanel.hideRadioPanel();
                break;
            case TABLET_SHOW:
                mBackgroundDialogRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case TABLET_HIDE:
                mBackgroundDialogRelativeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        // The timed-update listener is registered only between onResume and onPause, so timed
        // updates do not reach the fragment while it is not in front.
        UpdateDataService.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onRadioServiceConnected(ComponentName name, IBinder iBinder) {
        // The panel gets the bound service here and null again on disconnect.
        mRadioPanel.setRadioPlayerServices(mRadioPlayerServices);
    }

    @Override
    protected void onRadioServiceDisconnected(ComponentName name) {
        mRadioPanel.setRadioPlayerServices(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateDataService.getInstance().addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values are also written into getArguments because mapViews and initActions read
        // arguments, not the saved bundle. Overlay visibility and the selected tag are stored only
        // there.
        outState.putBoolean(ARG_VISIBLE_RADIO_PANEL, mRadioPanel.isVisibleRadioPanel());
        getArguments().putBoolean(ARG_VISIBLE_RADIO_PANEL, mRadioPanel.isVisibleRadioPanel());
        getArguments().putBoolean(ARG_VISIBLE_BACKGROUND_DIALOG, mBackgroundDialogRelativeLayout.getVisibility() == View.VISIBLE);
        getArguments().putString(ARG_OPENED_TAG, ModelCache.getInstance().getCurrentTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateByTimeData() {
        // Timed updates are moved to the UI thread because updateData touches views. The activity
        // is checked again inside, since the fragment may detach before the runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    updateData();
            }
        });
    }

    @Override
    public void onUpdateModels(List<Camera> cameras) {
        // A list delivered through this callback takes the same path as a network refresh result.
        updateModels(cameras);
    }

    @Override
    public void onUpdateToolbarArrowImageView(int imageResource) {
        mArrowImageView.setImageResource(imageResource);
    }

    @Override
    public void onUpdateToolbarFilter(String currentTagName) {
        // updateModels and initActions also call this with the cache's current tag name.
        mToolbarFilterView.setText(currentTagName);
    }
}
