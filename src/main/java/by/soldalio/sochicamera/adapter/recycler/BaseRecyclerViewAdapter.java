/*
 * Adapters built on this class supply a model and a holder for each position, and the base class
 * binds each model to its holder and routes item clicks and long clicks to one OnItemClickListener
 * by adapter position. Holders find their child views once, when built, and redraw from an untyped
 * model on each bind. A separate decoration adds extra space under the last item.
 */
package by.soldalio.sochicamera.adapter.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerViewAdapter<H extends BaseRecyclerViewAdapter.BaseViewHolder> extends RecyclerView.Adapter<H> {

    /**
     * May be null; the click handlers read this field each time a click happens, so it can be
     * changed after holders exist.
     */
    protected OnItemClickListener mOnItemClickListener;

    //Constructors
    public BaseRecyclerViewAdapter(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //Methods
    protected abstract H doCreateViewHolder(ViewGroup viewGroup, int viewType);

    abstract public Object getModel(int position);

    @Override
    public void onBindViewHolder(final H viewHolder, int i) {
        // The model is passed as a plain Object, so each holder must cast it to the type it
        // expects.
        final Object model = getModel(i);
        viewHolder.updateView(model);
    }

    @Override
    public H onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final H viewHolder = doCreateViewHolder(viewGroup, viewType);
        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not when the holder is created, because
                    // a recycled holder is rebound to other rows; RecyclerView reports NO_POSITION
                    // for a holder whose item is gone.
                    mOnItemClickListener.onClick(viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The handler returns true, consuming the long click, only when a listener took
                // it.
                boolean status = false;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onLongClick(viewHolder.getAdapterPosition());
                    status = true;
                }
                return status;
            }
        });

        return viewHolder;
    }

    //Inner Classes
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        //Constructor
        public BaseViewHolder(View itemView) {
            super(itemView);
            // mapViews runs inside this constructor, before the subclass's own field initializers
            // and constructor body.
            mapViews(itemView);
        }

        //Methods
        protected abstract void mapViews(View view);

        public abstract void updateView(Object model);
    }

    public static class ActionButtonSpaceDecoration extends RecyclerView.ItemDecoration {

        protected int mBottomSpace;

        //Constructor
        public ActionButtonSpaceDecoration(int bottomSpace) {
            this.mBottomSpace = bottomSpace;
        }

        //Methods
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                // Only the last item in the current count gets the space: with 11 items, only
                // position 10 does; views with no adapter position get none.
                if (position == state.getItemCount() - 1) {
                    outRect.bottom += mBottomSpace;
                }
            }
        }
    }

    //Interface
    public interface OnItemClickListener {

        void onClick(int position);

        void onLongClick(int position);
    }
}
