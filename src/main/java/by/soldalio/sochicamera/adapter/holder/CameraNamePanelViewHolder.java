/*
 * Slides a camera-name panel in and out over a video view: a short tap toggles it, and after it
 * finishes sliding in a timer hides it again. The constructor loads both animations, whose
 * listeners make the panel visible when showing starts, start the timer when showing ends, and
 * hide the panel and stop the timer when hiding ends. The timer runs on its own thread, reads the
 * show, delayFlag and timerStopped flags the UI thread writes, and posts its hide back with
 * runOnUiThread. destroy cancels both animations and the timer.
 */
package by.soldalio.sochicamera.adapter.holder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.recycler.BaseRecyclerViewAdapter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CameraNamePanelViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

    /**
     * Timer period in milliseconds; because the first tick only arms the delay, it is also how
     * long the panel stays up after its show animation ends.
     */
    public static final long CAMERA_NAME_SHOW_TIME = 4000;
    /**
     * A touch counts as a click only when down-to-up lasts less than this many milliseconds.
     */
    private static final int MAX_CLICK_DURATION = 200;

    private RelativeLayout infoPanelRelativeLayout;
    private TextView cameraNameTextView;
    private Animation namePanelAnimShow,namePanelAnimHide;

    private long startClickTime;
    private Timer timer;

    /**
     * Set by the first tick of a timer and cleared by stopTimer, so every newly started timer
     * waits one full period before hiding.
     */
    private boolean delayFlag = false;
    private boolean show = false;

    public boolean isShow() {
        return show;
    }

    /**
     * Lets a tick that runs after stopTimer skip the hide.
     */
    private boolean timerStopped = true;

    public CameraNamePanelViewHolder(View itemView) {
        super(itemView);
        initCameraNamePanelAnimations();
    }

    @Override
    protected void mapViews(View rootView) {
        infoPanelRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.infoPanelRelativeLayout);
        cameraNameTextView = (TextView) rootView.findViewById(R.id.cameraNameTextView);
        // The panel starts hidden; the show animation's start listener makes it visible.
        infoPanelRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateView(Object model) {
        // The model must be a String here; any other type throws ClassCastException.
        String cameraName = (String) model;
        cameraNameTextView.setText(cameraName);
    }


    public void destroy(){
        namePanelAnimHide.cancel();
        namePanelAnimShow.cancel();
        stopTimer();
    }

    private void initCameraNamePanelAnimations(){
        namePanelAnimHide = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.bottom_down);
        namePanelAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Because hiding ends by stopping the timer, a tap-triggered hide also drops any
                // pending automatic hide.
                infoPanelRelativeLayout.setVisibility(View.GONE);
                stopTimer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        namePanelAnimShow = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.bottom_up);
        namePanelAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoPanelRelativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The countdown starts only after the panel has finished sliding in, not when the
                // show was requested.
                startTimer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void showCameraNamePanel() {
        // Stops a running countdown so an earlier timer cannot hide the panel that is being shown
        // now.
        stopTimer();
        show = true;
        infoPanelRelativeLayout.startAnimation(namePanelAnimShow);
    }

    protected void hideCameraNamePanel() {
        show = false;
        infoPanelRelativeLayout.startAnimation(namePanelAnimHide);
    }

    private void startTimer(){
        // Cancelling first keeps at most one timer alive per holder.
        stopTimer();
        timerStopped = false;
        timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                actionTimer();
            }
        };
        timer.schedule(task, 0, CAMERA_NAME_SHOW_TIME);
    }

    private void stopTimer(){
        if (timer != null)
            timer.cancel();
        timer = null;
        delayFlag = false;
        timerStopped = true;
    }

    // The first tick only arms the delay; the next one hides the panel.
    private void actionTimer(){
        // With delay 0 and period 4000 ms, the arming tick runs right after the show animation
        // ends and the hiding tick 4000 ms later; while the context is null every tick only
        // re-arms.
        if(itemView.getContext()==null || !delayFlag)
            delayFlag = true;
        else {
            // Cancels after the hiding tick so the timer fires no more; the timer field stays set
            // until stopTimer clears it.
            if(timer!=null)
                timer.cancel();
            if(itemView.getContext()==null)
                return;
            if(!isShow())
                return;
            // Hides only if the panel is still shown and stopTimer has not run since this timer
            // started.
            if(!timerStopped)
                hideCameraNamePanelUI();
        }
    }

    private void hideCameraNamePanelUI(){
        if(itemView.getContext()!=null)
            ((Activity) itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCameraNamePanel();
                }
            });
    }


    /**
     * Only down and up events matter; moves and cancels are ignored.
     */
    public void onTouchVideoView(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;
            }
    }

    private void onTouchUp(){
        // Example: down at 1000 ms and up at 1150 ms gives 150, under 200, so it is a click; a 300
        // ms press does nothing.
        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
        if (clickDuration < MAX_CLICK_DURATION) {
            onViewClick();
        }
    }

    private void onViewClick() {
        // Stopping the timer first means toggling always cancels the countdown; a new one starts
        // only when a show animation ends.
        stopTimer();
        if (isShow())
            hideCameraNamePanel();
        else
            showCameraNamePanel();
    }
}
