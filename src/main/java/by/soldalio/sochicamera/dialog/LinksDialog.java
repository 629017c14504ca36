/*
 * A full-screen, translucent dialog that offers three external links and a cancel action.
 * onCreateDialog builds the Dialog and finds its views in mapView, then wires them in initView.
 * Every tap ends in cancel, which dismisses the fragment, posts radio-panel events on the default
 * EventBus depending on the device type and the listener, and then tells the listener. The back
 * key does not close it; only its views do.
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
import by.soldalio.sochicamera.util.LinkUtil;
import by.soldalio.sochicamera.util.ScreenUtil;

import de.greenrobot.event.EventBus;

public class LinksDialog extends DialogFragment {

    public static final String TAG_KEY = "links_dialog";

    /**
     * Built by mapView during onCreateDialog and returned as the fragment's dialog.
     */
    private Dialog mCurrentDialog;

    private RelativeLayout mRootRelativeLayout;
    private TextView mSochiCameraTextView;
    private TextView mElectronFmTextView;
    private TextView mBisvRuTextView;
    private TextView mCancelTextView;

    /**
     * DialogUtil sets this before show; whether it is null changes which event cancel posts on
     * phones.
     */
    private LinksDialogListener mLinksDialogListener;

    //Methods
    private void initView() {
        mSochiCameraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel runs before the link opens, so the events and the listener fire first.
                cancel();
                LinkUtil.openLink(getActivity(), R.string.settings_url_sochi_camera);
            }
        });

        mElectronFmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                LinkUtil.openLink(getActivity(), R.string.settings_url_electron_fm);
            }
        });

        mBisvRuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                LinkUtil.openLink(getActivity(), R.string.settings_url_bisv_ru);
            }
        });

        View.OnClickListener onCancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        };

        // Tapping the backdrop works like the cancel button.
        mRootRelativeLayout.setOnClickListener(onCancelOnClickListener);
        mCancelTextView.setOnClickListener(onCancelOnClickListener);
    }

    private void mapView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_links_dialog, null);
        mCurrentDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mCurrentDialog.getWindow().setContentView(view);
        mCurrentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        mRootRelativeLayout = (RelativeLayout) view.findViewById(R.id.rootRelativeLayout);
        mSochiCameraTextView = (TextView) view.findViewById(R.id.sochiCameraTextView);
        mElectronFmTextView = (TextView) view.findViewById(R.id.electronFmTextView);
        mBisvRuTextView = (TextView) view.findViewById(R.id.bisvRuTextView);
        mCancelTextView = (TextView) view.findViewById(R.id.cancelTextView);

        // Asks for a window that fills the screen both ways and is centred.
        WindowManager.LayoutParams params = mCurrentDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // Both the Dialog and the fragment are made non-cancelable, so the back key does not close
        // it and only the click handlers call cancel.
        mCurrentDialog.setCancelable(false);
        setCancelable(false);
    }

    public void cancel() {
        dismiss();
        // The cases: a phone with no listener posts SHOW; a phone with a listener posts nothing; a
        // tablet posts TABLET_HIDE with or without a listener; any listener then gets onCancel.
        if (mLinksDialogListener == null && !ScreenUtil.getInstance().isTablet()) {
            EventBus.getDefault().post(RadioPanelEvent.SHOW);
        }

        if (ScreenUtil.getInstance().isTablet()) {
            EventBus.getDefault().post(RadioPanelEvent.TABLET_HIDE);
        }

        if (mLinksDialogListener != null) {
            mLinksDialogListener.onCancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mapView must run first, because initView sets listeners on the views it finds.
        mapView();

        initView();

        return mCurrentDialog;
    }

    public void setLinksDialogListener(LinksDialogListener linksDialogListener) {
        this.mLinksDialogListener = linksDialogListener;
    }

    //Inner Classes

    public interface LinksDialogListener {
        public void onCancel();
    }
}
