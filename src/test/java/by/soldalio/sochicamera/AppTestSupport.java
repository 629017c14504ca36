/*
 * Base for Robolectric tests of the app. Before each test it recopies the sample data file, serves
 * it through StandInServer and binds the radio service. After each test it stops the app's
 * services and timers and nulls their singleton fields, so the next test builds new ones. Helpers
 * load ModelCache, open the main screen, read row text, send synthetic touches, fire the update
 * timer and edit the served data.
 */
package by.soldalio.sochicamera;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.model.CameraResponse;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.service.db.DaoServiceFactory;
import by.soldalio.sochicamera.service.local.BannerService;
import by.soldalio.sochicamera.service.local.UpdateDataService;
import by.soldalio.sochicamera.service.radio.PlayerService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.handler.NetworkConnectingHandler;
import by.soldalio.sochicamera.service.radio.handler.StartPlayerHandler;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.AppHost;
import standin.StandInServer;

/**
 * Runs each test against the stand-in server with a fresh copy of the sample data, and gives the
 * next test fresh app singletons, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static final File SAMPLE = new File("stubs/server/data/sample.json");
    protected static File dataFile;
    private static StandInServer server;

    protected RadioPlayerService radioService;

    @Before
    public void startHost() throws IOException {
        if (server == null) {
            // Created on the first test only and kept in static fields; the img link places the
            // sample's image folder beside the writable copy without copying it.
            dataFile = new File(Files.createTempDirectory("stand-in").toFile(), "sample.json");
            Files.createSymbolicLink(new File(dataFile.getParentFile(), "img").toPath(),
                    new File(SAMPLE.getParentFile(), "img").getAbsoluteFile().toPath());
            server = new StandInServer(dataFile);
        }
        // Recopied before every test, so edits made through editData in one test never reach the
        // next.
        Files.copy(SAMPLE.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.useAsProxy();
        radioService = AppHost.answerServiceBinds();
    }

    /** Fills ModelCache from the data file, as a fetch would. */
    protected static ModelCache loadSample() throws IOException {
        try (FileReader reader = new FileReader(dataFile)) {
            ModelCache.getInstance().setModels(new Gson().fromJson(reader, CameraResponse.class));
        }
        return ModelCache.getInstance();
    }

    /** Opens the main screen and waits until its grid holds the first tag's seven rows. */
    protected static MainActivity openMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Seven is the first tag's row count in the sample data. A laid-out child is also required
        // so rowText can find a holder. The screen fails with AssertionError if this is not
        // reached.
        if (!AppHost.runUntil(10000, () -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() > 0)) {
            throw new AssertionError("the grid did not load");
        }
        return activity;
    }

    protected static String rowText(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Lets pending layout run first; findViewHolderForAdapterPosition gives null for a
        // position not laid out, and the cast chain would then throw.
        AppHost.runFor(100);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nameTextView))
                .getText().toString();
    }

    protected static void touch(View view, int action, float y, long downTime, long eventTime) {
        // x stays at 10 and the meta state at 0, so successive events differ only in action, y and
        // time.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 10, now, now);
        // 50 ms between down and up stays under the long-press timeout, so the view sees a click.
        touch(view, MotionEvent.ACTION_UP, 10, now, now + 50);
        AppHost.runFor(100);
    }

    protected static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 10, now, now);
        // Waiting a second passes the long-press timeout before the up event is sent.
        AppHost.runFor(1000);
        touch(view, MotionEvent.ACTION_UP, 10, now, SystemClock.uptimeMillis());
        AppHost.runFor(100);
    }

    /** A quick vertical swipe over the view, downward when toY is larger than fromY. */
    protected static void fling(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, fromY, now, now);
        for (int step = 1; step <= 4; step++) {
            // Steps 1 to 3 are moves and step 4 is the up at toY. For example, from 50 to 400 the
            // y values are 137.5, 225, 312.5 and 400, sent 10 ms apart.
            touch(view, step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    fromY + (toY - fromY) * step / 4, now, now + 10 * step);
        }
        AppHost.runFor(100);
    }

    /** One tick of UpdateDataService's 30-minute timer. */
    protected static void updateTimerTick() throws Exception {
        // updateData is private, so reflection calls it at once instead of waiting thirty minutes.
        Method tick = UpdateDataService.class.getDeclaredMethod("updateData");
        tick.setAccessible(true);
        tick.invoke(UpdateDataService.getInstance());
    }

    /** Replaces text in the data file the server sends. */
    protected static void editData(String from, String to) throws IOException {
        String data = new String(Files.readAllBytes(dataFile.toPath()), "UTF-8");
        Files.write(dataFile.toPath(), data.replace(from, to).getBytes("UTF-8"));
    }

    @After
    public void resetApp() throws Exception {
        // Background work is stopped before the singletons are cleared, so nothing started in this
        // test keeps running on an instance the next test no longer reaches.
        DaoServiceFactory.getInstance().destroy();
        NetworkConnectingHandler.getInstance().stopTask();
        StartPlayerHandler.getInstance().taskStopped();
        PlayerService.getInstance().stop();
        UpdateDataService.getInstance().stop();
        // BannerService keeps its timer in a private field; a live one is cancelled so it stops
        // firing after the test.
        Field timer = BannerService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        if (timer.get(BannerService.getInstance()) != null) {
            ((java.util.Timer) timer.get(BannerService.getInstance())).cancel();
        }
        for (String name : new String[]{"model.ModelCache", "util.Settings", "service.db.DaoServiceFactory",
                "util.AsyncImageLoader", "service.local.VideoViewService", "util.NetworkUtil", "util.ScreenUtil",
                "service.local.UpdateDataService", "service.local.BannerService", "service.radio.PlayerService",
                "service.radio.handler.NetworkConnectingHandler"}) {
            clearStatic(Class.forName("by.soldalio.sochicamera." + name));
        }
        clearStatic(EventBus.class);
        // Drains work queued on the main looper during teardown so it does not run inside the next
        // test.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            // Only a static field of the class's own type is nulled, which is the singleton
            // holder; for NetworkUtil that is instance, so the next getInstance builds a new
            // object.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
