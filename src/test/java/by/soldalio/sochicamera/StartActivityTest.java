package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import by.soldalio.sochicamera.model.ModelCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import standin.AppHost;

public class StartActivityTest extends AppTestSupport {

    @Test
    public void splashShowsThisYearLoadsCamerasAndOpensMainScreen() {
        // Taken before setup, so the measured wait counts from the activity's creation.
        long start = System.currentTimeMillis();
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        TextView copyright = (TextView) activity.findViewById(R.id.copyrightTextView);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("© " + year + " Street Cameras", copyright.getText().toString());

        final Intent[] next = new Intent[1];
        // runUntil idles the main looper in step with real time, and the one-slot array carries
        // the started intent out of the lambda.
        assertTrue(AppHost.runUntil(10000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        long waited = System.currentTimeMillis() - start;
        assertTrue("opened after " + waited + " ms", waited >= 2500);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The camera list may still be filling when the intent is seen, so this polls up to five
        // more seconds for nine entries.
        assertTrue(AppHost.runUntil(5000, () -> ModelCache.getInstance().getCameras().size() == 9));
        assertTrue(activity.isFinishing());
    }
}
