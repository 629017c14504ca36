/*
 * Extends the Vitamio VideoView so it re-applies its video layout whenever the device
 * configuration changes, and sets a fixed height-to-width ratio in portrait.
 */
package by.soldalio.sochicamera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.VideoView;

public class SochiVideoView extends VideoView {


    public SochiVideoView(Context context) {
        super(context);
    }

    public SochiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SochiVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateView(newConfig);
    }

    public void updateView(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Other orientation values leave the layout untouched apart from the invalidate.
            setVideoLayout(2, 0);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVideoLayout(1, 0);
            // The cast requires the parent to be a CenterLayout. The height is changed in place on
            // the params object. For example, a width of 1080 gives (int)(1080 × 0.565) = 610.
            CenterLayout.LayoutParams params = (CenterLayout.LayoutParams) getLayoutParams();
            params.height = (int) (params.width * 0.565);
        }
        invalidate();
    }
}
