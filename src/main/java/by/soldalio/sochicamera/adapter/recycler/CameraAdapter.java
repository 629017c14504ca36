/*
 * Lists cameras in a grid and inserts one banner entry after the first BANNER_ROW rows, but only
 * when there are more cameras than fit in those rows. setModels builds a mixed list of Camera and
 * Banner objects, and that list drives the item count, the view type and the binding. View types
 * are layout resource IDs, so doCreateViewHolder inflates the type directly and picks the holder
 * class from it.
 */
package by.soldalio.sochicamera.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.adapter.holder.BannerViewHolder;
import by.soldalio.sochicamera.adapter.holder.CameraViewHolder;
import by.soldalio.sochicamera.model.Banner;
import by.soldalio.sochicamera.model.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraAdapter extends BaseRecyclerViewAdapter {

    /**
     * The number of full rows of cameras shown before the banner; times the column count, it gives
     * the banner's index.
     */
    public static final int BANNER_ROW = 2;

    private static final int ITEM_CAMERA = R.layout.item_camera;
    private static final int ITEM_BANNER = R.layout.item_banner;

    private List<Camera> mCameraList;

    private List<Object> mModels;

    private int mColumnsCount;

    //Constructors
    public CameraAdapter(List<Camera> models, int columnsCount, OnItemClickListener onItemClickListener) {
        super(onItemClickListener);
        this.mColumnsCount = columnsCount;
        setModels(models);
    }

    //Methods
    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a model whose class is exactly Camera gets the camera layout; every other model,
        // such as a Banner, gets the banner layout.
        return mModels.get(position).getClass() == Camera.class ? ITEM_CAMERA : ITEM_BANNER;
    }

    @Override
    public Object getModel(int position) {
        return mModels.get(position);
    }

    @Override
    protected BaseViewHolder doCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);

        BaseViewHolder baseViewHolder = null;

        switch (viewType) {
            case ITEM_CAMERA:
                baseViewHolder = new CameraViewHolder(view);
                break;
            case ITEM_BANNER:
                // Each banner request gets its own holder, since RecyclerView may still hold the
                // earlier one.
                baseViewHolder = new BannerViewHolder(view);
                break;

            default:
                break;
        }
        return baseViewHolder;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The base class wires the click listeners here, so banner-specific changes must follow
        // this call.
        BaseViewHolder viewHolder = super.onCreateViewHolder(viewGroup, viewType);
        switch (viewType) {
            case ITEM_BANNER:
                // Banner rows drop the click and long-click listeners set by the base class, so
                // they act on no camera.
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.itemView.setOnLongClickListener(null);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    public void setModels(List<Camera> cameraList) {
        this.mCameraList = cameraList;
        this.mModels = new ArrayList<Object>();
        int i = 0;
        // With 3 columns, rowPosition is 6. With 10 cameras, the banner goes at index 6, cameras 6
        // to 9 move to 7 to 10, and the count is 11. With 6 or fewer cameras, no banner is added.
        int rowPosition = mColumnsCount * BANNER_ROW;
        for (Camera camera : mCameraList) {
            if (i == rowPosition && mCameraList.size() > rowPosition) {
                mModels.add(new Banner());
            }
            mModels.add(camera);
            i++;
        }
    }
}
