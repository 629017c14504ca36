package by.soldalio.sochicamera.fragment;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldalio.sochicamera.MainActivity;
import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.model.CameraResponse;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.Tag;
import by.soldalio.sochicamera.service.net.request.CameraRequest;
import by.soldalio.sochicamera.util.AsyncImageLoader;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StartScreenFragment extends BaseFragment {

    /**
     * Timer period in milliseconds; since the first tick only arms delayFlag, MainActivity opens
     * about 2500 ms after startTimer.
     */
    private static final int LOAD_DELAY_MILLISECOND = 2500;

    private Timer timer;
    private TextView copyrightTextView;
    /**
     * Read and written only from actionTimer on the Timer thread.
     */
    private boolean delayFlag = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_start_screen;
    }

    @Override
    protected void mapViews(View parentView) {
        copyrightTextView = (TextView) parentView.findViewById(R.id.copyrightTextView);
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        copyrightTextView.setText(getString(R.string.start_screen_copyright, year));
        updateData();
    }

    @Override
    protected void initActions() {
        startTimer();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        toolbar.setVisibility(View.GONE);
        setToolbarShadowVisibility(false);
        mNavigationHandler.setToolbarMode(NavigationHandler.ToolbarMode.OVERLAP);
    }

    private void startTimer() {
        timer = new Timer();
        // Delay 0 and period 2500 give ticks at 0, 2500, 5000 ms and so on; the tick at 0 sets
        // delayFlag and the tick at 2500 navigates.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                actionTimer();
            }
        }, 0, LOAD_DELAY_MILLISECOND);
    }

    // The first tick only arms the flag, so the main screen opens after one full delay.
    private void actionTimer() {
        // This runs on the Timer thread. Once the view is destroyed the timer is cancelled, so a
        // splash that was left opens nothing and leaves no thread behind.
        if (getActivity() != null && delayFlag) {
            if (timer != null) {
                // Cancelled before navigating so later ticks cannot open MainActivity a second
                // time.
                timer.cancel();
            }
            if (mNavigationHandler != null) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                mNavigationHandler.openActivity(intent, false);
            }
        } else {
            // Also reached while the fragment has no activity; the flag stays set and the next
            // tick tries again.
            delayFlag = true;
        }

    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void updateData() {
        mSpiceManager.execute(new CameraRequest(), new RequestListener<CameraResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(CameraResponse cameraResponse) {
                // The cache is filled first because the loop below reads its tags; each icon is
                // then requested through AsyncImageLoader into a new ImageView that is never added
                // to a layout, and the favorite tag uses a bundled drawable instead of its getIco
                // value.
                ModelCache.getInstance().setModels(cameraResponse);
                for (Tag tag : ModelCache.getInstance().getTags()) {
                    if (ModelCache.isFavoriteTag(tag)) {
                        AsyncImageLoader.getInstance().loadImage(new ImageView(getActivity()), R.drawable.ic_favorite);
                    } else {
                        AsyncImageLoader.getInstance().loadImage(new ImageView(getActivity()), tag.getIco());
                    }
                }
            }
        });
    }
}
