/*
 * A full-screen, translucent dialog that reports a missing connection and offers a repeat action.
 * onCreateDialog builds the Dialog and finds its views in mapView, then wires them in initView.
 * Tapping the backdrop closes it and posts RadioPanelEvent.TABLET_HIDE. The repeat action only
 * calls the listener and leaves the dialog open.
 */
package by.soldalio.sochicamera.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.event.RadioPanelEvent;

import de.greenrobot.event.EventBus;

public class NoConnectionDialog extends DialogFragment {

    public static final String TAG_KEY = "no_connection_dialog";

    private Dialog mCurrentDialog;

    private RelativeLayout mRootRelativeLayout;
    private TextView mRepeatTextView;

    /**
     * DialogUtil sets this before show; when it is null, the repeat action does nothing.
     */
    private NoConnectionListener mNoConnectionListener;

    //Methods
    private void initView() {
        mRootRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        mRepeatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays shown, and closing it after a retry is left to the caller, for
                // example through DialogUtil.cancelNoConnectionDialog.
                if (mNoConnectionListener != null) {
                    mNoConnectionListener.onRepeat();
                }
            }
        });
    }

    private void mapView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_no_connection_dialog, null);
        mCurrentDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentDialog.getWindow().setContentView(view);
        mCurrentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        WindowManager.LayoutParams params = mCurrentDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // It is non-cancelable at both levels, so the back key does not dismiss it.
        mCurrentDialog.setCancelable(false);
        setCancelable(false);

        mRootRelativeLayout = (RelativeLayout) view.findViewById(R.id.rootRelativeLayout);
        mRepeatTextView = (TextView) view.findViewById(R.id.repeatTextView);
    }

    public void cancel() {
        dismiss();
        // Posted on every device, unlike in LinksDialog, which checks for a tablet.
        EventBus.getDefault().post(RadioPanelEvent.TABLET_HIDE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The views must be found in mapView before initView sets their listeners.
        mapView();
        initView();
        return mCurrentDialog;
    }

    public void setNoConnectionListener(NoConnectionListener noConnectionListener) {
        this.mNoConnectionListener = noConnectionListener;
    }

    //Inner Classes
    public interface NoConnectionListener {
        void onRepeat();
    }

}
