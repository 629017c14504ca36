package by.soldalio.sochicamera.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Singleton for screen information.
 */
public class ScreenUtil {

    private static ScreenUtil instance = null;

    public static ScreenUtil getInstance() {
        if (instance == null) {
            synchronized (ScreenUtil.class) {
                if (instance == null) {
                    instance = new ScreenUtil();
                }
            }
        }
        return instance;
    }

    private Context context;

    private ScreenUtil() {
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * A large or extra-large screen size class counts as a tablet. Read on every call, so it
     * follows the current configuration.
     */
    public boolean isTablet() {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
