/*
 * Shows one Tag as a row with a name label and an icon. The child views are found in
 * onFinishInflate, so setModel works only after inflation. setModel picks the label text, the icon
 * tint and the icon source from the tag. The default-tag flag is read inside setModel, so
 * setDefaultTag must come before it for the tint to match.
 */
package by.soldalio.sochicamera.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.Tag;
import by.soldalio.sochicamera.util.AsyncImageLoader;

public class FilterItemView extends RelativeLayout {

    private Tag model;
    private boolean isDefaultTag;

    private ImageView mIconImageView;
    private TextView mNameTextView;

    public FilterItemView(Context context) {
        super(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Tag getModel() {
        return model;
    }

    public boolean isDefaultTag() {
        return isDefaultTag;
    }

    public void setDefaultTag(boolean isDefaultTag) {
        this.isDefaultTag = isDefaultTag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconImageView = (ImageView) findViewById(R.id.iconImageView);
        mNameTextView = (TextView) findViewById(R.id.nameTextView);
    }

    public void setModel(Tag model) {
        this.model = model;
        // A literal name wins. The resource id is used only when the name is null and the id is
        // above zero. If neither holds, the label keeps whatever text it already had.
        if (model.getName() != null) {
            mNameTextView.setText(model.getName());
        }
        if (model.getName() == null && model.getNameResId() > 0) {
            mNameTextView.setText(model.getNameResId());
        }
        // Default tags get a tint drawn over the icon. Other tags clear any tint so an earlier one
        // does not stay on the view.
        if (isDefaultTag) {
            mIconImageView.setColorFilter(getContext().getResources().getColor(R.color.start_screen_primary_light), PorterDuff.Mode.SRC_ATOP);
        } else {
            mIconImageView.setColorFilter(null);
        }
        // The favorite tag always shows the bundled drawable and ignores its ico value.
        if (ModelCache.isFavoriteTag(model)) {
            AsyncImageLoader.getInstance().loadImage(mIconImageView, R.drawable.ic_favorite);
        } else {
            String ico = model.getIco();
            if (ico != null && !ico.isEmpty()) {
                AsyncImageLoader.getInstance().loadImage(mIconImageView, ico);
            } else {
                // With no icon source, the image is cleared so the view shows no icon rather than
                // a previous one.
                AsyncImageLoader.getInstance().clearImageView(mIconImageView);
            }
        }
    }

    public ImageView getIconImageView() {
        return mIconImageView;
    }
}
