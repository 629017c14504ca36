/*
 * Opens links in whichever app handles a view intent for the URL.
 */
package by.soldalio.sochicamera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class LinkUtil {

    private LinkUtil() {
    }

    public static void openLink(Context pContext, int pResLinkId) {
        String link = pContext.getResources().getString(pResLinkId);
        openLink(pContext, link);
    }

    /**
     * When startActivity fails, for example because no app can open the URL, the exception is
     * logged and the call returns normally.
     */
    public static void openLink(Context pContext, String pURL) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pURL));
        try {
            pContext.startActivity(i);
        } catch (Exception pE) {
            Log.e(pE.getMessage(), pE.getMessage(), pE);
        }
    }

}
