/*
 * Runs the tag filter panel: a RelativeLayout holding a FlowLayout with one FilterItemView per tag
 * in ModelCache, rebuilt by updateFilterFlowLayout. A tap on an item makes its tag ModelCache's
 * current tag, hides the panel and pushes the tag name and the current list to
 * FilterFlowViewListener; a long press also saves the tag as the default in Settings but leaves
 * the panel open. Showing and hiding play two loaded animations whose end callbacks set the
 * toolbar arrow icon, and a drag reported as onBottomDrag, on the panel or on an item, hides it.
 * The panel's visibility is its open state, as read by isOpen.
 */
package by.soldalio.sochicamera.fragment.holder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.event.touch.FilterItemGestureDetector;
import by.soldalio.sochicamera.event.touch.FilterItemListener;
import by.soldalio.sochicamera.event.touch.OnVerticalDragListener;
import by.soldalio.sochicamera.event.touch.VerticalDragGestureDetector;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.ModelCache;
import by.soldalio.sochicamera.model.Tag;
import by.soldalio.sochicamera.util.Settings;
import by.soldalio.sochicamera.view.FilterItemView;

import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class FilterFlowViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout mFilterRelativeLayout;
    private FlowLayout mFilterFlowLayout;
    private Animation mFilterPanelDownAnimation;
    private Animation mFilterPanelUpAnimation;
    /**
     * Item of the favorite tag, kept for verifyIconFavorite; addTagToLayout replaces it only when
     * a rebuild adds a favorite tag, and removeAllViews does not clear it.
     */
    private FilterItemView favoriteFilterItem;
    private Settings mSettings;
    private FilterFlowViewListener mFilterFlowViewListener;
    /**
     * Each item's touches go to this detector, whose callbacks are the FilterItemListener from
     * getFilterItemListener.
     */
    private FilterItemGestureDetector mFilterItemGestureDetector;
    /**
     * Handles drags on the panel itself; onBottomDrag hides the panel and onTopDrag does nothing.
     */
    private VerticalDragGestureDetector mVerticalDragGestureDetector;
    private View.OnTouchListener mFilterItemOnTouchListener;
    private View.OnTouchListener mFilterFlowOnTouchListener;


    public FilterFlowViewHolder(RelativeLayout itemView, FilterFlowViewListener filterFlowViewListener) {
        super(itemView);
        mFilterFlowViewListener = filterFlowViewListener;
        mSettings = Settings.getInstance();
        this.mFilterRelativeLayout = itemView;
        mFilterFlowLayout = (FlowLayout) mFilterRelativeLayout.findViewById(R.id.filterFlowLayout);
        // Listeners are created here, before any item exists, because addTagToLayout gives every
        // new item mFilterItemOnTouchListener.
        initFilterPanelAnimation();
        initOnTouchListeners();
    }

    private FilterItemView addTagToLayout(Tag tag) {
        // Inflated with no parent, so the item gets no layout params from its XML and they are set
        // explicitly below.
        FilterItemView item = (FilterItemView) View.inflate(mFilterRelativeLayout.getContext(), R.layout.item_filter, null);
        // The saved default filter is compared with the tag id; only the matching item is marked
        // as default.
        if (mSettings.getDefaultTagFilter().equals(tag.getId())) {
            item.setDefaultTag(true);
        }
        item.setModel(tag);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        item.setLayoutParams(params);
        item.setLongClickable(true);
        item.setOnTouchListener(mFilterItemOnTouchListener);
        if (ModelCache.isFavoriteTag(tag)) {
            favoriteFilterItem = item;
        }
        mFilterFlowLayout.addView(item);
        return item;
    }

    private FilterItemListener getFilterItemListener() {
        return new FilterItemListener() {
            @Override
            public void onFilterClick(View view) {
                onFilterItemClick(view);
            }

            @Override
            public void onLongFilterClick(View view) {
                onLongFilterItemClick(view);
            }

            @Override
            public void onTopDrag() {
            }

            @Override
            public void onBottomDrag() {
                hideFilterView();
            }
        };
    }

    private void initFilterPanelAnimation() {
        mFilterPanelDownAnimation = AnimationUtils.loadAnimation(mFilterRelativeLayout.getContext(), R.anim.bottom_down_filter);
        mFilterPanelDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel is made visible when the show animation starts so it is drawn while
                // animating, and it keeps a transparent background until the animation ends.
                mFilterRelativeLayout.setVisibility(View.VISIBLE);
                mFilterRelativeLayout.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFilterRelativeLayout.setBackgroundResource(R.drawable.background_view_dialog);
                updateToolbarArrowImageView(R.drawable.ic_keyboard_arrow_up_white_24dp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFilterPanelUpAnimation = AnimationUtils.loadAnimation(mFilterRelativeLayout.getContext(), R.anim.bottom_up_filter);
        mFilterPanelUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFilterRelativeLayout.setBackgroundResource(R.color.transparent);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the hide animation ends, so isOpen still returns true
                // while the panel is closing and the arrow icon changes afterwards.
                mFilterRelativeLayout.setVisibility(View.GONE);
                mFilterRelativeLayout.setBackgroundResource(R.drawable.background_view_dialog);
                updateToolbarArrowImageView(R.drawable.ic_keyboard_arrow_down_white_24dp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initOnTouchListeners() {
        mVerticalDragGestureDetector = new VerticalDragGestureDetector(mFilterRelativeLayout.getContext(),
                new OnVerticalDragListener() {
                    @Override
                    public void onTopDrag() {
                    }

                    @Override
                    public void onBottomDrag() {
                        hideFilterView();
                    }
                });
        // Returning true consumes every touch, including ACTION_DOWN, so the following events of
        // the gesture keep arriving and the detector sees whole drags; an exception from the
        // detector is logged instead of thrown.
        mFilterFlowOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    mVerticalDragGestureDetector.onTouchEvent(event);
                } catch (Exception ex) {
                    Log.e(ex.getMessage(), ex.getMessage(), ex);
                }
                return true;
            }
        };
        // Set on both the panel and the flow layout so a drag on the empty space of either reaches
        // the same detector.
        mFilterRelativeLayout.setOnTouchListener(mFilterFlowOnTouchListener);
        mFilterFlowLayout.setOnTouchListener(mFilterFlowOnTouchListener);
        mFilterItemGestureDetector = new FilterItemGestureDetector(mFilterRelativeLayout.getContext(), getFilterItemListener());
        mFilterItemOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onFilterItemTouchEvent(v, event);
            }
        };
    }

    private void onFilterItemClick(View view) {
        Tag tag = ((FilterItemView) view).getModel();
        updateToolbarFilter(tag.getName());
        hideFilterView();
        // setCurrentTag must run before getCurrentList so the list sent to the listener belongs to
        // the chosen tag.
        ModelCache.getInstance().setCurrentTag(tag.getId());
        updateModels(ModelCache.getInstance().getCurrentList());
    }

    private boolean onFilterItemTouchEvent(View view, MotionEvent event) {
        try {
            mFilterItemGestureDetector.onTouchEvent(view, event);
        } catch (Exception ex) {
            Log.e(ex.getMessage(), ex.getMessage(), ex);
        }
        return true;
    }

    private void onLongFilterItemClick(View view) {
        Tag tag = ((FilterItemView) view).getModel();
        // The saved id is what addTagToLayout compares against on the next rebuild, so the default
        // marker follows this long press after updateFilterFlowLayout runs again.
        mSettings.setDefaultTagFilter(tag.getId());
        mSettings.save();
        updateToolbarFilter(tag.getName());
        mFilterFlowLayout.invalidate();
        ModelCache.getInstance().setCurrentTag(tag.getId());
        updateModels(ModelCache.getInstance().getCurrentList());
    }

    private void updateModels(List<Camera> cameraList) {
        if (mFilterFlowViewListener != null) {
            mFilterFlowViewListener.onUpdateModels(cameraList);
        }
    }

    private void updateToolbarArrowImageView(int imageId) {
        if (mFilterFlowViewListener != null) {
            mFilterFlowViewListener.onUpdateToolbarArrowImageView(imageId);
        }

    }

    private void updateToolbarFilter(final String title) {
        if (mFilterFlowViewListener != null) {
            mFilterFlowViewListener.onUpdateToolbarFilter(title);
        }
    }

    public void hideFilterView() {
        // Only a visible panel animates closed.
        if (mFilterRelativeLayout.getVisibility() == View.VISIBLE) {
            mFilterRelativeLayout.startAnimation(mFilterPanelUpAnimation);
        }
    }

    public boolean isOpen() {
        return mFilterRelativeLayout.getVisibility() == View.VISIBLE;
    }

    public void showFilterView() {
        // Only a hidden panel animates open; the show animation's start callback makes it visible.
        if (mFilterRelativeLayout.getVisibility() != View.VISIBLE) {
            mFilterRelativeLayout.startAnimation(mFilterPanelDownAnimation);
        }
    }

    /**
     * Rebuilds every item from ModelCache's tags, so it belongs after the cache is filled;
     * verifyIconFavorite runs last because it needs the favorite item set by addTagToLayout.
     */
    public void updateFilterFlowLayout() {
        mFilterFlowLayout.removeAllViews();
        for (Tag tag : ModelCache.getInstance().getTags()) {
            addTagToLayout(tag);
        }
        verifyIconFavorite();
    }

    public void verifyIconFavorite() {
        if (favoriteFilterItem != null) {
            // With zero favorites the favorite item is disabled and its icon drawn at alpha 0.5;
            // with one or more it is enabled at alpha 1.
            if (ModelCache.getInstance().getSizeFavorites() == 0) {
                favoriteFilterItem.setEnabled(false);
                favoriteFilterItem.getIconImageView().setAlpha(0.5f);
            } else {
                favoriteFilterItem.setEnabled(true);
                favoriteFilterItem.getIconImageView().setAlpha(1f);
            }
        }
    }

    /**
     * Implemented by the owner of the panel; each callback is sent only when a listener was
     * supplied.
     */
    public interface FilterFlowViewListener {

        void onUpdateModels(List<Camera> cameraList);

        void onUpdateToolbarFilter(final String title);

        void onUpdateToolbarArrowImageView(final int resId);
    }
}
