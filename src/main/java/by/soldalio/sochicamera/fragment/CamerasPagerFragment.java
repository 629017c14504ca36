/*
 * Shows cameras from a stream id list as an endless pager. The adapter's first and last pages are
 * extra, and when scrolling stops on either one the pager jumps without animation to the matching
 * inner page. Each selected page position is posted on the EventBus as a VideoViewEvent. A
 * vertical drag up or down, or pausing the fragment, tears everything down through cancelActivity
 * and finishes the activity. System UI is hidden while the fragment is resumed and shown again
 * when its view is destroyed.
 */
package by.soldalio.sochicamera.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.pager.CameraPageFragmentAdapter;
import by.soldalio.sochicamera.event.VideoViewEvent;
import by.soldalio.sochicamera.event.touch.OnVerticalDragListener;
import by.soldalio.sochicamera.service.local.VideoViewService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CamerasPagerFragment extends BaseFragment {


    public static final String ARG_VIEW_PAGER_POSITION = "viewPagerPosition";

    /**
     * ViewPager raises any limit below 1 to 1, so one page on each side is still kept.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 0;

    private ArrayList<String> mStreamIdsList;
    private ViewPager mViewPager;

    private CamerasViewPagerListener mCamerasViewPagerListener;
    private CameraPageFragmentAdapter mCameraPageFragmentAdapter;

    private OnVerticalDragListener mOnVerticalDragListener;


    /**
     * Posts a VideoViewEvent carrying Integer.MIN_VALUE instead of a page position. It then
     * detaches the pager's listeners, adapter reference and views, stops the video service and
     * finishes the activity. Because onPause calls this, pausing always closes the screen.
     */
    private void cancelActivity() {
        EventBus.getDefault().post(new VideoViewEvent(Integer.MIN_VALUE));
        mViewPager.clearOnPageChangeListeners();
        mCameraPageFragmentAdapter = null;
        mViewPager.removeAllViews();
        VideoViewService.getInstance().stop();
        getActivity().finish();
    }

    private void initVerticalDragListener() {
        mOnVerticalDragListener = new OnVerticalDragListener() {
            @Override
            public void onBottomDrag() {
                cancelActivity();
            }

            @Override
            public void onTopDrag() {
                cancelActivity();
            }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_cameras_pager;
    }

    @Override
    protected void initActions() {
        initVerticalDragListener();
        mStreamIdsList = getArguments().getStringArrayList(CameraListFragment.ARG_STREAM_IDS_ARRAY_LIST);
        mCamerasViewPagerListener = new CamerasViewPagerListener();
        mViewPager.addOnPageChangeListener(mCamerasViewPagerListener);
        mCameraPageFragmentAdapter = new CameraPageFragmentAdapter(getChildFragmentManager(), getActivity(),
                mStreamIdsList, mNavigationHandler, mOnVerticalDragListener);
        mViewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        mViewPager.setAdapter(mCameraPageFragmentAdapter);
        // Starts from a position stored in the arguments, or else from the adapter's first virtual
        // position, and scrolls there smoothly.
        mViewPager.setCurrentItem(getArguments().getInt(ARG_VIEW_PAGER_POSITION,
                mCameraPageFragmentAdapter.getFirstVirtualPosition()), true);
    }


    @Override
    protected void mapViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.camerasViewPager);
    }

    @Override
    public void onDestroyView() {
        showSystemUI();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(CameraListFragment.ARG_STREAM_IDS_ARRAY_LIST, mStreamIdsList);
        outState.putInt(ARG_VIEW_PAGER_POSITION, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private class CamerasViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits for the idle state so the swipe animation can finish first. With a
            // count of 5, stopping on 0 jumps to 3 and stopping on 4 jumps to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int position = mViewPager.getCurrentItem();
                if (position == 0) {
                    mViewPager.setCurrentItem(mCameraPageFragmentAdapter.getCount() - 2, false);
                } else if (position == mCameraPageFragmentAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The mapped activePosition is only logged. The event carries the raw pager position.
            int activePosition = mCameraPageFragmentAdapter.getPosition(position);
            Log.i("", CameraFragment.CAMERA_FRAGMENT_TAG + "position=" + position);
            Log.i("", CameraFragment.CAMERA_FRAGMENT_TAG + "activePosition=" + activePosition);
            EventBus.getDefault().post(new VideoViewEvent(position));
        }
    }
}
