/*
 * Shows a banner image in a recycler row. Binding the row ignores its model and registers the
 * holder as the banner service's listener. Each banner update is then posted to the UI thread,
 * where the image is reset, reloaded from the banner URL and made to open the banner link on tap.
 */
package by.soldalio.sochicamera.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.recycler.BaseRecyclerViewAdapter;
import by.soldalio.sochicamera.model.Banner;
import by.soldalio.sochicamera.service.local.BannerService;
import by.soldalio.sochicamera.util.AsyncImageLoader;
import by.soldalio.sochicamera.util.LinkUtil;

public class BannerViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder implements BannerService.OnBannerListener {
    private ImageView mBannerImageView;

    public BannerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void mapViews(View rootView) {
        mBannerImageView = (ImageView) rootView.findViewById(R.id.bannerImageView);
    }

    @Override
    public void updateView(Object model) {
        // The model argument is unused; the banner arrives later through onUpdateBanner, and
        // registering again replaces this holder as the service's single listener.
        BannerService.getInstance().setOnBannerListener(this);
    }

    /**
     * Posts the view work to the activity's UI thread; the cast requires the item view's context
     * to be an Activity, otherwise it throws ClassCastException.
     */
    @Override
    public void onUpdateBanner(final Banner banner) {
        ((Activity) itemView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBanner(banner);
            }
        });
    }

    private void updateBanner(final Banner banner) {
        // A null banner leaves the current image and click listener as they were.
        if (banner != null) {
            String url = banner.getUrl();
            // Resetting before loading means a banner with a null or empty URL shows no image
            // instead of the previous banner's one.
            AsyncImageLoader.getInstance().clearImageView(mBannerImageView);
            if (url != null && !url.isEmpty()) {
                AsyncImageLoader.getInstance().loadImage(mBannerImageView, url, 1600, 1600, true);
            }
            mBannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkUtil.openLink(itemView.getContext(), banner.getHref());
                }
            });
        }
    }
}
