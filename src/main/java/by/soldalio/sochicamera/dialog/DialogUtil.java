/*
 * Static helpers that show or close the links dialog and the no-connection dialog through a
 * FragmentManager, finding an open one by its TAG_KEY. Each show call first cancels any dialog
 * already under that tag, so the older one closes before the new one appears. All methods except
 * the one-argument showLinksDialog lock on the class.
 */
package by.soldalio.sochicamera.dialog;

import android.support.v4.app.FragmentManager;
import android.util.Log;

public class DialogUtil {

    //Constructor
    private DialogUtil() {

    }

    //Methods
    public synchronized static void cancelLinksDialog(FragmentManager supportFragmentManager) {
        LinksDialog linksDialog = (LinksDialog) supportFragmentManager.findFragmentByTag(LinksDialog.TAG_KEY);
        if (linksDialog != null) {
            // This goes through the dialog's own cancel, so its events and listener fire, not just
            // a dismiss.
            linksDialog.cancel();
        }
    }

    public synchronized static void cancelNoConnectionDialog(FragmentManager supportFragmentManager) {
        NoConnectionDialog noConnectionDialog = (NoConnectionDialog) supportFragmentManager.findFragmentByTag(NoConnectionDialog.TAG_KEY);
        if (noConnectionDialog != null) {
            noConnectionDialog.cancel();
        }
    }

    public static void showLinksDialog(FragmentManager fragmentManager) {
        // A null listener makes the dialog post RadioPanelEvent.SHOW on phones when it closes.
        showLinksDialog(fragmentManager, null);
    }

    public synchronized static void showLinksDialog(FragmentManager fragmentManager, LinksDialog.LinksDialogListener linksDialogListener) {
        try {
            LinksDialog linksDialog = new LinksDialog();
            cancelLinksDialog(fragmentManager);
            linksDialog.setLinksDialogListener(linksDialogListener);
            linksDialog.show(fragmentManager, LinksDialog.TAG_KEY);
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
        }
    }

    public synchronized static void showNoConnectionDialog(FragmentManager supportFragmentManager, NoConnectionDialog.NoConnectionListener noConnectionListener) {
        cancelNoConnectionDialog(supportFragmentManager);
        NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
        noConnectionDialog.setNoConnectionListener(noConnectionListener);
        // Unlike in showLinksDialog, any exception from show reaches the caller.
        noConnectionDialog.show(supportFragmentManager, NoConnectionDialog.TAG_KEY);
    }
}
