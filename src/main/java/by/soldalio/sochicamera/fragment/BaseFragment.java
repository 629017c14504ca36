/*
 * Abstract base for the app's fragments that ties layout inflation, view lookup, toolbar setup,
 * background requests and event-bus subscription to the fragment lifecycle. onCreateView inflates
 * getLayoutResourceId, and mapViews runs from onViewCreated. initActions runs later from
 * onActivityCreated, so views are found before actions are wired. The host supplies a
 * NavigationHandler and calls initToolbar, and the toolbar and system-UI helpers depend on both.
 */
package by.soldalio.sochicamera.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.service.net.SochiCameraRetrofitSpiceService;
import by.soldalio.sochicamera.view.FilterToolbarView;

import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    protected NavigationHandler mNavigationHandler;

    protected Toolbar mToolbar;

    protected View mToolbarShadow;

    protected ImageView mArrowImageView;

    protected FilterToolbarView mToolbarFilterView;

    /**
     * One manager per fragment instance, backed by the Retrofit spice service; getSpiceManager
     * lets subclasses run requests through it.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(SochiCameraRetrofitSpiceService.class);

    private View mDecorView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for hideSystemUI and showSystemUI, which set flags on the window's decor view.
        mDecorView = getActivity().getWindow().getDecorView();
        mapViews(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(getLayoutResourceId(), container, false);
        } catch (Exception e) {
            // If inflation fails, the error is logged, the activity is finished and null is
            // returned, so the fragment gets no view.
            Log.e(e.getMessage(), e.getMessage(), e);
            getActivity().finish();
        }
        return view;
    }

    protected abstract int getLayoutResourceId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActions();
    }

    protected abstract void initActions();

    protected abstract void mapViews(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; onClose and the system-UI helpers need setNavigationHandler to be
        // called again before use.
        mNavigationHandler = null;
    }

    public void setNavigationHandler(NavigationHandler navigationHandler) {
        mNavigationHandler = navigationHandler;
    }

    /**
     * Each call clears the toolbar's menu, colours the toolbar and finds the shadow among the
     * toolbar's siblings. It also hides the filter view, which subclasses show with
     * showToolbarFilterView.
     */
    public void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().clear();

        }
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.color.primary);
            mToolbarShadow = ((ViewGroup)mToolbar.getParent()).findViewById(R.id.toolbarShadow);
        }
        setToolbarShadowVisibility(true);
        mToolbarFilterView = (FilterToolbarView) mToolbar.findViewById(R.id.toolbarFilterView);
        mArrowImageView = (ImageView) mToolbar.findViewById(R.id.arrowImageView);
        if (mToolbarFilterView != null) {
            mToolbarFilterView.setOnClickListener(getToolbarFilterOnClickListener());
        }
        hideToolbarFilterView();
    }

    /**
     * Subclasses override this to react to taps on the toolbar filter view; the default null sets
     * no listener.
     */
    protected View.OnClickListener getToolbarFilterOnClickListener() {
        return null;
    }

    protected void hideKeyBoard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void onResumeFromBackStack() {
    }

    public void onClose() {
        mNavigationHandler.closeFragment(this);
    }

    protected void setToolbarShadowVisibility(boolean isVisible) {
        mToolbarShadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Enters sticky immersive full-screen: the status and navigation bars hide and come back only
     * briefly after a swipe, and the layout keeps stable insets. The toolbar and its shadow go
     * away, and the host switches to the OVERLAP toolbar mode.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void hideSystemUI() {
        //hide the system ui elements
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        mToolbar.setVisibility(View.GONE);
        setToolbarShadowVisibility(false);
        mNavigationHandler.setToolbarMode(NavigationHandler.ToolbarMode.OVERLAP);
    }

    /**
     * Setting only LAYOUT_STABLE clears every flag that hideSystemUI set, so the bars come back.
     * The toolbar returns and the mode switches back to OVER.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showSystemUI() {
        //show the system ui elements
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mToolbar.setVisibility(View.VISIBLE);
        setToolbarShadowVisibility(true);
        mNavigationHandler.setToolbarMode(NavigationHandler.ToolbarMode.OVER);
    }

    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on each resume and stopped on pause, so the manager runs only between the two.
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        mSpiceManager.shouldStop();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus 2 rejects registering an object with no onEvent method, so this empty handler lets
     * every subclass register; its Object parameter matches any posted event.
     */
    @EventBusReceiver
    public void onEvent(Object anyEvent) {

    }



    public void hideToolbarFilterView() {

        if (mToolbarFilterView != null) {
            mToolbarFilterView.setVisibility(View.GONE);
        }
    }

    public void showToolbarFilterView() {

        if (mToolbarFilterView != null) {
            mToolbarFilterView.setVisibility(View.VISIBLE);
        }
    }

    public interface NavigationHandler {

        void openFragment(Class<? extends BaseFragment> fragmentClass, boolean withBackStack, Bundle arguments);

        void openActivity(Intent intent, boolean withBackStack);

        void closeFragment(BaseFragment fragment);

        void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments);

        void closeNavigationDrawer();

        void setToolbarMode(NavigationHandler.ToolbarMode toolbarMode);

        public enum ToolbarMode {
            OVER, OVERLAP
        }
    }
}
