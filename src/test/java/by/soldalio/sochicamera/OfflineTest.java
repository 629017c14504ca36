/*
 * Starts the main screen with no active network and checks that the no-connection dialog and its
 * overlay show over an empty grid. It then restores the network and presses repeat, waiting until
 * the sample loads, the dialog's fragment is gone and the overlay is hidden.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import by.soldalio.sochicamera.dialog.NoConnectionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AppHost;

public class OfflineTest extends AppTestSupport {

    @Test
    public void withoutNetworkTheDialogShowsAndRepeatLoadsOnceItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be put back after the offline part.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The activity is created only after the network is removed, so its first load finds none.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runFor(1500);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.TAG_KEY);
        View overlay = activity.findViewById(R.id.backgroundDialogRelativeLayout);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        dialog.getDialog().findViewById(R.id.repeatTextView).performClick();
        // Seven items are the sample's six Beach cameras plus the banner row inserted after the
        // first two rows.
        assertTrue(AppHost.runUntil(10000, () -> grid.getAdapter().getItemCount() == 7));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.TAG_KEY));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
