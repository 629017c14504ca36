/*
 * Exercises the side menu and the links dialog of the main screen through clicks, reading results
 * from what Robolectric records: started intents, toasts and view visibility. The drawer test
 * reloads the data to check that the about text follows each reply. It then turns on activity
 * checking, so that intents with no handler fail and the app's error toasts show. The dialog tests
 * open the links dialog once per target and check that the radio panel and the dimming overlay are
 * toggled around it, with the panel left in place on an xlarge screen.
 */
package by.soldalio.sochicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import by.soldalio.sochicamera.dialog.LinksDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import standin.AppHost;

public class MenuAndLinksTest extends AppTestSupport {

    /**
     * Describes the next started intent as its action followed by its data. It expects an intent
     * to have been started, since a null one would throw here.
     */
    private static String opened(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void drawerShowsTheAboutTextOfEachReloadAndOpensItsLinksRateAndFeedback() throws Exception {
        final MainActivity activity = openMainScreen();
        final TextView about = (TextView) activity.findViewById(R.id.menuContentTextView);
        assertEquals("Live street cameras of the city and its coast.", about.getText().toString().trim());
        // The edited text keeps its markup, yet the check after the refresh expects plain words,
        // so the drawer must render the reply's HTML rather than show the tags.
        editData("Live <b>street cameras</b>", "All <i>cameras</i>");
        updateTimerTick();
        assertTrue(AppHost.runUntil(10000, () -> about.getText().toString().startsWith("All cameras of the city")));

        activity.findViewById(R.id.logoLinearLayout).performClick();
        assertEquals("android.intent.action.VIEW http://cameras.example/", opened(activity));
        activity.findViewById(R.id.footerImageView).performClick();
        assertEquals("android.intent.action.VIEW http://studio.example/", opened(activity));
        activity.findViewById(R.id.reviewsTextView).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=by.soldalio.sochicamera", opened(activity));
        activity.findViewById(R.id.feedbackTextView).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, so the SENDTO action, the
        // mailto address and the subject are all read from that extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.SENDTO mailto:support@cameras.example", mail.getAction() + " " + mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback on Street Cameras", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. The two clicks below therefore take the app's fallback, and
        // each shows its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.reviewsTextView).performClick();
        assertEquals(activity.getString(R.string.error_rate_app), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.feedbackTextView).performClick();
        assertEquals(activity.getString(R.string.error_no_mail_client), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each pass opens the dialog anew and closes it a different way: three links that open a page,
     * the cancel button, and the root layout. Every way removes the fragment, brings back the
     * radio panel and hides the overlay; only the three links start an intent, so the last two
     * expect null.
     */
    @Test
    public void linksButtonOpensTheDialogAndHidesThePanelUntilItCloses() {
        MainActivity activity = openMainScreen();
        View radioPanel = activity.findViewById(R.id.radioPanel);
        int[] links = {R.id.sochiCameraTextView, R.id.electronFmTextView, R.id.bisvRuTextView, R.id.cancelTextView, R.id.rootRelativeLayout};
        String[] urls = {"http://cameras.example/", "http://radio.example/", "http://studio.example/", null, null};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(R.id.linksImageView).performClick();
            // 600 ms of AppHost time lets the dialog's show and dismiss steps run before the
            // checks.
            AppHost.runFor(600);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LinksDialog.TAG_KEY);
            assertTrue(dialog.getDialog().isShowing());
            assertEquals(View.GONE, radioPanel.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundDialogRelativeLayout).getVisibility());

            dialog.getDialog().findViewById(links[i]).performClick();
            AppHost.runFor(600);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(LinksDialog.TAG_KEY));
            assertEquals(View.VISIBLE, radioPanel.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.backgroundDialogRelativeLayout).getVisibility());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(urls[i], intent == null ? null : intent.getDataString());
        }
    }

    /**
     * The xlarge qualifier selects the tablet resources. There, opening and cancelling the dialog
     * toggles only the overlay, and the radio panel stays visible throughout.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletThePanelStaysWhileTheLinksDialogDimsTheGrid() {
        MainActivity activity = openMainScreen();
        View overlay = activity.findViewById(R.id.backgroundDialogRelativeLayout);
        activity.findViewById(R.id.linksImageView).performClick();
        AppHost.runFor(600);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LinksDialog.TAG_KEY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioPanel).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        dialog.getDialog().findViewById(R.id.cancelTextView).performClick();
        AppHost.runFor(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioPanel).getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
