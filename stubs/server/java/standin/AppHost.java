/*
 * The host's part of running the app under Robolectric, which stands in for an Android device
 * here: it answers the app's service binds and starts as Android would, lets the device's media
 * player (Robolectric's shadow) take the radio stream, and lets time pass on the main looper while
 * the app's own threads run. Used by RunApp and by the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.service.net.SochiCameraRetrofitSpiceService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class AppHost {

    /** The radio stream, as the device's player sees it: an hour long, ready after 100 ms. */
    private static final int STREAM_LENGTH = 3600000;
    private static final int PREPARATION_DELAY = 100;

    private static final Map<String, Service> services = new HashMap<>();
    private static int startId;

    private AppHost() {
    }

    /**
     * Creates the app's two services, so each bindService gets the binder of a running service
     * and each startService reaches its onStartCommand (in runUntil). Returns the radio service.
     */
    public static RadioPlayerService answerServiceBinds() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application.getString(R.string.radio_stream_path)),
                new ShadowMediaPlayer.MediaInfo(STREAM_LENGTH, PREPARATION_DELAY));
        services.clear();
        bind(SochiCameraRetrofitSpiceService.class);
        return (RadioPlayerService) bind(RadioPlayerService.class);
    }

    private static Service bind(Class<? extends Service> serviceClass) {
        Application application = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(serviceClass);
        services.put(serviceClass.getName(), service);
        Intent intent = new Intent(application, serviceClass);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, serviceClass), service.onBind(intent));
        return service;
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until the condition holds or
     * timeoutMillis of real time have passed. Returns whether the condition held.
     */
    public static boolean runUntil(long timeoutMillis, BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Service service = services.get(started.getComponent().getClassName());
                if (service != null) {
                    service.onStartCommand(started, 0, ++startId);
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now - start > timeoutMillis) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets millis of real time pass on the main looper. */
    public static void runFor(long millis) {
        runUntil(millis, () -> false);
    }
}
