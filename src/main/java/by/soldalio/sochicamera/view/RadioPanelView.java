/*
 * Drives a bottom panel that controls radio playback and shows the current track and artist. It
 * holds a BaseRadioPlayerService passed to setRadioPlayerServices, registers itself as that
 * service's metadata listener, and removes the listener when detached. Play clicks flip mPlay and
 * call the service. The service pushes text and play state back through updateInfoText and
 * updatePlayButton. Slide animations must be loaded by initRadioPanelAnimation before
 * hideRadioPanel is used. The links button opens a dialog and posts a RadioPanelEvent on the
 * default EventBus.
 */
package by.soldalio.sochicamera.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.dialog.DialogUtil;
import by.soldalio.sochicamera.dialog.LinksDialog;
import by.soldalio.sochicamera.event.RadioPanelEvent;
import by.soldalio.sochicamera.service.radio.BaseRadioPlayerService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.listener.RadioPlayerMetadataListener;
import by.soldalio.sochicamera.util.ScreenUtil;

import de.greenrobot.event.EventBus;

public class RadioPanelView extends RelativeLayout implements View.OnClickListener, RadioPlayerMetadataListener {

    private FragmentManager mFragmentManager;
    private LinksDialog.LinksDialogListener mLinksDialogListener;
    private BaseRadioPlayerService mRadioPlayerServices;
    private ImageView mPlayImageView;
    private ImageView mLinksImageView;
    private TextView mArtistTextView;
    private TextView mTrackTextView;
    private Animation mBottomUpAnimation;
    private Animation mBottomDownAnimation;

    /**
     * Intended visibility. hideRadioPanel clears it at once, while the view becomes GONE only when
     * the slide-down animation ends.
     */
    private boolean mVisibleRadioPanel = true;

    /**
     * Local play state. It starts false and is synced from the service in setRadioPlayerServices
     * and updatePlayButton.
     */
    private boolean mPlay = false;

    public RadioPanelView(Context context) {
        super(context);
    }

    public RadioPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. When stopped, passing empty
     * strings to updateInfoText restores the placeholder labels.
     */
    private void initPlayView() {
        int iconResId = mPlay ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
        if (!mPlay) {
            updateInfoText("", "");
        }
        mPlayImageView.setImageResource(iconResId);
    }

    private void linksImageViewClick() {
        // Does nothing until setFragmentManager has been called. Phones post HIDE so the panel
        // leaves while the dialog is open, and tablets post TABLET_SHOW instead.
        if (mFragmentManager != null) {
            DialogUtil.showLinksDialog(mFragmentManager, mLinksDialogListener);
            if (!ScreenUtil.getInstance().isTablet()) {
                EventBus.getDefault().post(RadioPanelEvent.HIDE);
            } else {
                EventBus.getDefault().post(RadioPanelEvent.TABLET_SHOW);
            }
        }
    }

    private void pause() {
        if (mRadioPlayerServices != null) {
            mRadioPlayerServices.pause();
            // Labels reset to placeholders as soon as playback is paused, without waiting for the
            // service.
            updateInfoText("", "");
        }
    }

    private void play() {
        if (mRadioPlayerServices != null) {
            mRadioPlayerServices.play();
        }
    }

    private void playClick() {
        if (mPlay) {
            pause();
        } else {
            play();
        }
        // The toggle follows the local flag, not the service's state. The flag and icon flip even
        // when no service is set.
        mPlay = !mPlay;
        initPlayView();
    }

    public void hideRadioPanel() {
        mVisibleRadioPanel = false;
        // initRadioPanelAnimation must run first, because it creates mBottomDownAnimation.
        this.startAnimation(mBottomDownAnimation);
    }

    public void initRadioPanelAnimation() {
        mBottomUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        mBottomUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel counts as visible only once the slide-up finishes.
                mVisibleRadioPanel = true;
                RadioPanelView.this.setVisibility(VISIBLE);
            }
        });
        mBottomDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
        mBottomDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the panel from layout after the slide-down. The flag was already cleared
                // in hideRadioPanel.
                RadioPanelView.this.setVisibility(GONE);
            }
        });
    }

    public boolean isVisibleRadioPanel() {
        return mVisibleRadioPanel;
    }

    @Override
    public void onClick(View v) {
        // Both ids are checked independently, so only the matching handler runs.
        if (v.getId() == R.id.playImageView) {
            playClick();
        }
        if (v.getId() == R.id.linksImageView) {
            linksImageViewClick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRadioPlayerServices != null) {
            // Stops the service from calling back into a view that is no longer attached.
            mRadioPlayerServices.removeRadioPlayerMetadataListener();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPlayImageView = (ImageView) findViewById(R.id.playImageView);
        mLinksImageView = (ImageView) findViewById(R.id.linksImageView);
        mTrackTextView = (TextView) findViewById(R.id.trackTextView);
        mArtistTextView = (TextView) findViewById(R.id.artistTextView);
        mPlayImageView.setOnClickListener(this);
        mLinksImageView.setOnClickListener(this);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public void setLinksDialogListener(LinksDialog.LinksDialogListener linksDialogListener) {
        mLinksDialogListener = linksDialogListener;
    }

    public void setRadioPlayerServices(BaseRadioPlayerService radioPlayerServices) {
        mRadioPlayerServices = radioPlayerServices;
        // Order matters: register as listener first so the info resent by updateInfoText on the
        // service reaches this view, then copy the play state and refresh the icon.
        if (mRadioPlayerServices != null) {
            mRadioPlayerServices.setRadioPlayerMetadataListener(this);
            mPlay = mRadioPlayerServices.isPlay();
            mRadioPlayerServices.updateInfoText();
            initPlayView();
        }
    }

    public void setVisibleRadioPanel(boolean visibleRadioPanel) {
        mVisibleRadioPanel = visibleRadioPanel;
    }

    public void showRadioPanel() {
        invalidate();
        // A show runs when either the flag or the real visibility says hidden, which brings the
        // two back in line.
        if (!mVisibleRadioPanel || (getVisibility() != VISIBLE)) {
            mVisibleRadioPanel = true;
            setVisibility(VISIBLE);
            // re-check after a delay in case the panel was hidden again meanwhile
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    if (!mVisibleRadioPanel || (getVisibility() != VISIBLE)) {
                        mVisibleRadioPanel = true;
                        setVisibility(VISIBLE);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void updateInfoText(final String track, final String artist) {
        Log.i("", RadioPlayerService.TAG + "RadioPanelView : updateInfoText");
        // The service may call this off the UI thread, so label changes are posted with
        // runOnUiThread. The cast requires the view's context to be an Activity.
        if (getContext() != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update is skipped when both labels already match. Two empty strings, as
                    // sent by pause and initPlayView, restore the placeholder resources.
                    if (!mTrackTextView.getText().toString().equals(track) ||
                            !mArtistTextView.getText().toString().equals(artist)) {
                        if (track.isEmpty() && artist.isEmpty()) {
                            mTrackTextView.setText(R.string.radio_panel_track);
                            mArtistTextView.setText(R.string.radio_panel_artist);
                        } else {
                            mTrackTextView.setText(track);
                            mArtistTextView.setText(artist);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void updatePlayButton(boolean play) {
        Log.i("", RadioPlayerService.TAG + "RadioPanelView : updatePlayButton");
        // Called by the service when playback state changes. It updates the local flag and the
        // icon without calling the service back.
        mPlay = play;
        initPlayView();
    }
}
