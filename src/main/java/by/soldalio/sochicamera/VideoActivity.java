/*
 * Clears the image loader's memory cache, then opens the camera pager as root with the launching
 * intent's extras, or null when there is no intent.
 */
package by.soldalio.sochicamera;

import android.os.Bundle;

import by.soldalio.sochicamera.fragment.CamerasPagerFragment;
import by.soldalio.sochicamera.util.AsyncImageLoader;

public class VideoActivity extends BaseFragmentNavigatorActivity {

    private Bundle getBundle() {
        return getIntent() != null ? getIntent().getExtras() : null;
    }

    @Override
    protected void openDefaultFragment() {
        AsyncImageLoader.getInstance().clearMemoryCache();
        openFragment(CamerasPagerFragment.class,  true, getBundle());
    }

}
