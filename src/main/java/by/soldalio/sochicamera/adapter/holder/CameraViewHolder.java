/*
 * Binds a Camera to a list row. It loads the camera's thumbnail and labels the row with its stream
 * id and name. A star pulses when the camera is a favorite, and an unavailable label appears when
 * the camera has no HD or SD value and is not alive.
 */
package by.soldalio.sochicamera.adapter.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.recycler.BaseRecyclerViewAdapter;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.util.AsyncImageLoader;

public class CameraViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

    private ImageView mPreviewImageView;
    private TextView mNameTextView;
    private TextView mAvailableTextView;
    private ImageView mFavoriteImageView;

    public CameraViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    protected void mapViews(View rootView) {
        mPreviewImageView = (ImageView) rootView.findViewById(R.id.previewImageView);
        mNameTextView = (TextView) rootView.findViewById(R.id.nameTextView);
        mAvailableTextView = (TextView) rootView.findViewById(R.id.availableTextView);
        mFavoriteImageView = (ImageView) rootView.findViewById(R.id.imgFavoriteStar);
    }

    @Override
    public void updateView(Object model) {
        Camera camera = (Camera) model;
        String thumbnail = camera.getThumbnail();
        // The image loader's whole memory cache is cleared on every bind, then this view is reset;
        // a null or empty thumbnail leaves it in that reset state.
        AsyncImageLoader.getInstance().clearMemoryCache();
        AsyncImageLoader.getInstance().clearImageView(mPreviewImageView);
        if (thumbnail != null && !thumbnail.isEmpty()) {
            AsyncImageLoader.getInstance().loadImage(mPreviewImageView, thumbnail);
        }
        // Example: stream id 5 and name "Beach" give "5. Beach".
        final String nameText = camera.getStreamId() + ". " + camera.getName();
        mNameTextView.setText(nameText);

        if (camera.isFavorite()) {
            mFavoriteImageView.setVisibility(View.VISIBLE);
            // The star grows to 1.2x scale at 0.8 alpha over 1000 ms, then the end listener
            // returns it to normal over 700 ms; setListener(null) keeps that second animation from
            // triggering this listener again.
            mFavoriteImageView.animate().setDuration(1000).scaleX(1.2f).scaleY(1.2f).alpha(0.8f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mFavoriteImageView.animate().setListener(null).setDuration(700).scaleX(1f).scaleY(1f).alpha(1f);
                }
            });
        } else {
            mFavoriteImageView.setVisibility(View.GONE);
        }

        // Any one of HD, SD or alive counts as available; the label shows only when all three
        // fail.
        int availableVisibility = isAvailable(camera) ? View.GONE : View.VISIBLE;
        mAvailableTextView.setVisibility(availableVisibility);
    }

    private boolean isAvailable(Camera camera) {
        return camera.getHd() != null || camera.getSd() != null || camera.isAlive();
    }
}
