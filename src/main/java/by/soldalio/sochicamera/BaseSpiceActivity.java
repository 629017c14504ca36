package by.soldalio.sochicamera;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompatActivity, so fragments come from the support
 * FragmentManager and the layouts' support Toolbar can be used. Each fragment keeps its own
 * SpiceManager (BaseFragment), so nothing spice-related lives here.
 */
public abstract class BaseSpiceActivity extends AppCompatActivity {
}
