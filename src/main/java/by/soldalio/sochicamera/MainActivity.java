/*
 * Opens the camera list as the root fragment on first launch, with its radio panel argument set to
 * true.
 */
package by.soldalio.sochicamera;

import android.os.Bundle;

import by.soldalio.sochicamera.fragment.CameraListFragment;

public class MainActivity extends BaseFragmentDrawerNavigatorActivity {
    @Override
    protected void openDefaultFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CameraListFragment.ARG_VISIBLE_RADIO_PANEL, true);
        openFragment(CameraListFragment.class, true, bundle  );
    }
}
