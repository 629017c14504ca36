package by.soldalio.sochicamera;

import android.os.Looper;

import by.soldalio.sochicamera.service.local.BannerService;
import by.soldalio.sochicamera.service.local.UpdateDataService;
import by.soldalio.sochicamera.service.radio.PlayerService;
import by.soldalio.sochicamera.service.radio.RadioPlayerService;
import by.soldalio.sochicamera.service.radio.handler.NetworkConnectingHandler;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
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
            dataFile = new File(Files.createTempDirectory("stand-in").toFile(), "sample.json");
            Files.createSymbolicLink(new File(dataFile.getParentFile(), "img").toPath(),
                    new File(SAMPLE.getParentFile(), "img").getAbsoluteFile().toPath());
            server = new StandInServer(dataFile);
        }
        Files.copy(SAMPLE.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.useAsProxy();
        radioService = AppHost.answerServiceBinds();
    }

    /** Replaces text in the data file the server sends. */
    protected static void editData(String from, String to) throws IOException {
        String data = new String(Files.readAllBytes(dataFile.toPath()), "UTF-8");
        Files.write(dataFile.toPath(), data.replace(from, to).getBytes("UTF-8"));
    }

    @After
    public void resetApp() throws Exception {
        NetworkConnectingHandler.getInstance().stopTask();
        PlayerService.getInstance().stop();
        UpdateDataService.getInstance().stop();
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
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
