/*
 * The host's part of running the app under Robolectric, which stands in for an Android device
 * here: it answers the app's service binds as Android would and lets time pass on the main looper
 * while the app's own threads run. Used by RunApp and by the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import by.soldalio.sochicamera.service.net.SochiCameraRetrofitSpiceService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class AppHost {

    private AppHost() {
    }

    /**
     * Creates the app's two bound services, so each bindService gets the binder of a running
     * service. Returns the radio service, which the app also starts by intent.
     */
    public static RadioPlayerService answerServiceBinds() {
        bind(SochiCameraRetrofitSpiceService.class);
        return (RadioPlayerService) bind(RadioPlayerService.class);
    }

    private static Service bind(Class<? extends Service> serviceClass) {
        Application application = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(serviceClass);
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
