package by.soldalio.sochicamera;

import android.app.Application;

import by.soldalio.sochicamera.service.db.DaoServiceFactory;
import by.soldalio.sochicamera.service.local.UpdateDataService;
import by.soldalio.sochicamera.service.local.VideoViewService;
import by.soldalio.sochicamera.util.AsyncImageLoader;
import by.soldalio.sochicamera.util.LogsUtil;
import by.soldalio.sochicamera.util.NetworkUtil;
import by.soldalio.sochicamera.util.ScreenUtil;
import by.soldalio.sochicamera.util.Settings;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.vov.vitamio.Vitamio;

/**
 * based class for applications.
 * place init logic here.
 */
public class BaseApplication extends Application {

    /**
     * Runs once per process before any activity. The calls below form the start-up order of every
     * singleton, and UpdateDataService starts last, after all the others are initialised.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * loading properties and stored values.
         */
        Settings.getInstance().init(this);

        // Crash reporting is set up before the remaining services, so a failure in their init is
        // reported.
        Fabric.with(this, new Crashlytics());

        //init db service
        DaoServiceFactory.getInstance().init(this);
        //init simple image loader from web
        AsyncImageLoader.getInstance().init(this);
        //need for vitamio libs
        Vitamio.isInitialized(this);

        //create video player instance.
        VideoViewService.getInstance().init(this);
        //util for network status check.
        NetworkUtil.getInstance().init(this);
        //util for screen resolution info.
        ScreenUtil.getInstance().init(this);
        //util for logging
        LogsUtil.getInstance().init(this);
        //timers and services for auto update modules.
        UpdateDataService.getInstance().start();
    }
}
