/*
 * A side menu that shows the about text from ModelCache. Taps on the logo, reviews, feedback and
 * footer views open a web link, the store rating page, a support email and a second web link. The
 * text is set during setup and refreshed on each UPDATE_MENU DataEvent.
 */
package by.soldalio.sochicamera.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.event.DataEvent;
import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.util.LinkUtil;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLogoLinearLayout;
    private TextView mReviewsTextView;
    private TextView mFeedbackTextView;
    private TextView mMenuContentTextView;
    private ImageView mFooterImageView;

    private Fragment getOpenFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        return fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
    }

    private void rateApp() {
        // A market URI built from the app's package name. If no app can open it, the error is
        // logged and a toast is shown instead of letting the exception escape.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.e(e.getMessage(), e.getMessage(), e);
            Toast.makeText(getActivity(), getString(R.string.error_rate_app), Toast.LENGTH_LONG).show();
        }
    }

    private void sendEmailToSupport() {
        // ACTION_SENDTO with the mailto scheme limits the targets to mail apps. The address and
        // subject come from string resources, and the intent is wrapped in a chooser. If nothing
        // can handle it, a short toast is shown.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getResources().getString(R.string.settings_support_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getActivity().getResources().getString(R.string.settings_feedback_email_theme));
        try {
            startActivity(Intent.createChooser(emailIntent,
                    getResources().getString(R.string.send_mail_chooser)));
        } catch (ActivityNotFoundException e) {
            Log.e(e.getMessage(), e.getMessage(), e);
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_mail_client), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateContentTextView() {
        // Html.fromHtml parses the markup and toString drops the styling, so the view shows plain
        // text.
        mMenuContentTextView.setText(Html.fromHtml(ModelCache.getInstance().getAbout()).toString());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected void initActions() {
        mLogoLinearLayout.setOnClickListener(this);
        mReviewsTextView.setOnClickListener(this);
        mFeedbackTextView.setOnClickListener(this);
        mFooterImageView.setOnClickListener(this);
        updateContentTextView();
    }

    @Override
    protected void mapViews(View view) {
        mLogoLinearLayout = (LinearLayout) view.findViewById(R.id.logoLinearLayout);
        mReviewsTextView = (TextView) view.findViewById(R.id.reviewsTextView);
        mFeedbackTextView = (TextView) view.findViewById(R.id.feedbackTextView);
        mMenuContentTextView = (TextView) view.findViewById(R.id.menuContentTextView);
        mFooterImageView = (ImageView) view.findViewById(R.id.footerImageView);
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in initActions reach this switch. Any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.logoLinearLayout:
                LinkUtil.openLink(getActivity(), R.string.settings_url_sochi_camera);
                break;
            case R.id.reviewsTextView:
                rateApp();
                break;
            case R.id.feedbackTextView:
                sendEmailToSupport();
                break;
            case R.id.footerImageView:
                LinkUtil.openLink(getActivity(), R.string.settings_url_bisv_ru);
                break;
        }
    }

    @EventBusReceiver
    public void onEventMainThread(DataEvent dataEvent) {
        // Other DataEvent values are ignored.
        if (dataEvent == DataEvent.UPDATE_MENU)
            updateContentTextView();
    }
}
