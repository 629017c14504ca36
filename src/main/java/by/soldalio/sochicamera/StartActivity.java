/*
 * Opens the start screen fragment as the root, without arguments.
 */
package by.soldalio.sochicamera;

import by.soldalio.sochicamera.fragment.StartScreenFragment;

public class StartActivity extends BaseFragmentNavigatorActivity {

    @Override
    protected void openDefaultFragment() {
        openFragment(StartScreenFragment.class, true, null);
    }
}
