/*
 * Pages camera fragments in a view pager with wrap-around. With more than one stream it adds a
 * virtual page at each end, and getPosition maps virtual pages to stream indexes so the extra
 * pages repeat the last and first streams. Each page is a new CameraFragment carrying its stream
 * id and virtual position, plus the navigation handler and one vertical-drag detector shared by
 * all pages. getItemPosition returns POSITION_NONE, so a data-set change makes the pager rebuild
 * every page.
 */
package by.soldalio.sochicamera.adapter.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import by.soldalio.sochicamera.event.touch.OnVerticalDragListener;
import by.soldalio.sochicamera.event.touch.VerticalDragGestureDetector;
import by.soldalio.sochicamera.fragment.BaseFragment;
import by.soldalio.sochicamera.fragment.CameraFragment;

import java.util.List;

public class CameraPageFragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> mStreamIdsList;
    private Context mContext;
    private boolean mLoadFirstPage = false;
    private BaseFragment.NavigationHandler mNavigationHandler;
    private VerticalDragGestureDetector mGestureDetector;
    private OnVerticalDragListener mOnVerticalDragListener;

    public CameraPageFragmentAdapter(FragmentManager fm, Context context, List<String> streamIdsList, BaseFragment.NavigationHandler navigationHandler
            , OnVerticalDragListener onVerticalDragListener) {
        super(fm);
        mContext = context;
        mNavigationHandler = navigationHandler;
        mStreamIdsList = streamIdsList;
        mOnVerticalDragListener = onVerticalDragListener;
        mGestureDetector = new VerticalDragGestureDetector(mContext, mOnVerticalDragListener);
    }

    @Override
    public int getCount() {
        // Example: 3 streams give 5 pages; 0 or 1 streams give that many pages with no padding.
        return mStreamIdsList.size() <= 1 ? mStreamIdsList.size() : mStreamIdsList.size() + 2;
    }

    public int getFirstVirtualPosition(){
        // When padded, the real first stream sits at virtual page 1; otherwise it sits at page 0.
        return mStreamIdsList.size() <= 1 ? 0 : 1;
    }

    @Override
    public CameraFragment getItem(int virtualPosition) {
        int position = getPosition(virtualPosition);
        CameraFragment cameraFragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(CameraFragment.ARG_STREAM_ID, mStreamIdsList.get(position));
        boolean initVideoView = false;
        // The flag lets only the first fragment built at virtual page 1 initialize its video view;
        // later rebuilds of that page do not.
        if (virtualPosition == 1 && !mLoadFirstPage) {
            mLoadFirstPage = true;
            initVideoView = true;
        }
        // With a single stream this check ignores the flag, so page 0 is told to initialize every
        // time it is built.
        if(virtualPosition == 0 && mStreamIdsList.size() == 1 ){
            mLoadFirstPage = true;
            initVideoView = true;
        }
        args.putBoolean(CameraFragment.ARG_INIT_VIDEO_VIEW, initVideoView);
        args.putInt(CameraFragment.ARG_ACTIVE_POSITION, virtualPosition);
        cameraFragment.setArguments(args);
        cameraFragment.setNavigationHandler(mNavigationHandler);
        cameraFragment.setGestureDetector(mGestureDetector);

        return cameraFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public int getPosition(int virtualPosition){
        // Trace with 3 streams: virtual 0 maps to 2, 1 to 0, 2 to 1, 3 to 2 and 4 to 0; with one
        // or no streams the virtual position is used unchanged.
        int position = virtualPosition == 0 ? mStreamIdsList.size() - 1 : virtualPosition - 1;
        position = virtualPosition == mStreamIdsList.size() + 1 ? 0 : position;

        position = mStreamIdsList.size() <= 1 ? virtualPosition : position;
        return position;
    }


}
