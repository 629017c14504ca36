/*
 * Starts the app in Robolectric, which stands in for an Android device here, against
 * StandInServer, and prints what the main screen then shows. It does only the host's part: boot
 * the app from its manifest, open the launcher activity, answer service binds, let time pass, and
 * open the activity the app asks for. README: mvn -q test-compile exec:exec [-Ddata=FILE]
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.MainActivity;
import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.StartActivity;
import by.soldalio.sochicamera.view.FilterToolbarView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) throws Exception {
        // A relative default path resolves against the working directory; a missing file exits
        // with 2, which keeps it apart from a failed run (1).
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data/sample.json");
        if (!data.isFile()) {
            System.err.println("No data file " + data);
            System.exit(2);
        }
        boolean started;
        // The proxy is set before JUnitCore starts the app, so the app's own requests reach the
        // server; try-with-resources closes the socket before the exit.
        try (StandInServer server = new StandInServer(data)) {
            server.useAsProxy();
            Result result = new JUnitCore().run(RunApp.class);
            for (Failure failure : result.getFailures()) {
                System.err.println(failure.getTrace());
            }
            started = result.wasSuccessful();
        }
        System.exit(started ? 0 : 1);
    }

    @Test
    public void launch() {
        // Binds made while the activities start then get the binder of a service that is already
        // running.
        AppHost.answerServiceBinds();
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("Splash: " + text(start, R.id.copyrightTextView));

        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // Waits up to 10 s of real time, with the looper clock kept in step, for the splash to
        // start its next screen.
        if (!AppHost.runUntil(10000, () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null)) {
            throw new AssertionError("The splash opened no screen");
        }
        // Building from the splash's own intent passes its extras on to MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        if (!AppHost.runUntil(15000, () -> grid.getAdapter().getItemCount() > 0)) {
            throw new AssertionError("The camera grid stayed empty");
        }
        // One more second lets callbacks posted after the grid first filled run before anything is
        // printed.
        AppHost.runFor(1000);

        System.out.println("Toolbar tag: " + ((FilterToolbarView) main.findViewById(R.id.toolbarFilterView)).getText());
        printGrid(main, grid);
        System.out.println("Radio panel: " + text(main, R.id.trackTextView) + " / " + text(main, R.id.artistTextView));
    }

    /**
     * Binds every position through the app's adapter, so rows off the screen are listed too.
     */
    @SuppressWarnings("unchecked")
    private static void printGrid(Activity activity, RecyclerView grid) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Creating and binding each holder directly bypasses layout, so positions that would
            // be off screen are covered too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            // Gives work posted by the bind 50 ms on the looper before the holder's views are
            // read.
            AppHost.runFor(50);
            // getSpanGroupIndex is zero-based, so with a span count of 2 and one span per item,
            // position 3 gives group 1, printed as row 2.
            int row = layout.getSpanSizeLookup().getSpanGroupIndex(position, layout.getSpanCount()) + 1;
            View item = holder.itemView;
            // A holder with bannerImageView is treated as a banner: the click is followed by
            // reading the activity it started, and null prints "nothing".
            if (item.findViewById(R.id.bannerImageView) != null) {
                item.findViewById(R.id.bannerImageView).performClick();
                Intent link = shadowOf(activity).getNextStartedActivity();
                System.out.println("Row " + row + ": [banner] opens " + (link == null ? "nothing" : link.getData()));
            } else {
                System.out.println("Row " + row + ": " + text(item, R.id.nameTextView)
                        + (shown(item, R.id.availableTextView) ? " [" + text(item, R.id.availableTextView) + "]" : "")
                        + (shown(item, R.id.imgFavoriteStar) ? " [star]" : ""));
            }
        }
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
