package by.soldalio.sochicamera.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;

import by.soldalio.sochicamera.service.radio.BaseRadioPlayerService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;

/**
 * A base for fragments that use the radio player service. It starts the service once the view
 * exists, binds in onStart and unbinds in onStop. Subclasses get the service through
 * mRadioPlayerServices and the two abstract callbacks.
 */
public abstract class RadioPlayerBaseFragment extends BaseFragment {

    private Intent mIntentService;
    private ServiceConnection mServiceConnection;
    protected BaseRadioPlayerService mRadioPlayerServices;
    private boolean mBoundService = false;

    private void initRadioService() {
        // startService keeps the service running apart from any binding. Because onStart binds
        // with flags 0 and no auto-create, the bind only attaches to this already started service.
        // onViewCreated runs before onStart, so the intent and connection exist by the time of the
        // bind.
        mIntentService = new Intent(getActivity(), RadioPlayerService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                // The binder is cast to RadioPlayerBinder to reach the service instance.
                mRadioPlayerServices = ((BaseRadioPlayerService.RadioPlayerBinder) iBinder).getService();
                mBoundService = true;
                onRadioServiceConnected(name, iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBoundService = false;
                mRadioPlayerServices = null;
                onRadioServiceDisconnected(name);
            }
        };
        getActivity().startService(mIntentService);
    }

    protected abstract void onRadioServiceConnected(ComponentName name, IBinder iBinder);

    protected abstract void onRadioServiceDisconnected(ComponentName name);

    @Override
    public void onStart() {
        super.onStart();
        // The flag holds bindService's result, so onStop unbinds only after a bind request that
        // succeeded.
        mBoundService = getActivity().bindService(mIntentService, mServiceConnection, 0);
    }

    @Override
    public void onStop() {
        // The flag is set when the bind is made, so the bind is undone even if no connection has
        // arrived yet.
        if (mBoundService) {
            getActivity().unbindService(mServiceConnection);
            mBoundService = false;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRadioService();
    }
}
