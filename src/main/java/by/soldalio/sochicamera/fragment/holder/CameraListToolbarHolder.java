/*
 * Wraps the camera list's toolbar as a RecyclerView item and connects its SearchView to
 * ModelCache. The constructor restyles the search field and close button, then installs the
 * listeners: emptying the text, by the close button or by deleting it, resets the cache's search
 * text and reports the current list, while any other text reports ModelCache.search results. Every
 * result goes out through CameraListToolbarListener, so the owner decides how to show it.
 */
package by.soldalio.sochicamera.fragment.holder;

import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import by.soldalio.sochicamera.R;
import by.soldalio.sochicamera.model.Camera;
import by.soldalio.sochicamera.model.ModelCache;

import java.util.List;

public class CameraListToolbarHolder extends RecyclerView.ViewHolder {

    private CameraListToolbarListener mCameraListToolbarListener;

    public CameraListToolbarHolder(Toolbar toolbar, CameraListToolbarListener cameraListToolbarListener) {
        super(toolbar);
        this.mCameraListToolbarListener = cameraListToolbarListener;
        // The toolbar menu must already hold action_search with a support SearchView as its action
        // view, since the lookups and casts below depend on it.
        final MenuItem searchMenuItem =
                toolbar.getMenu().findItem(R.id.action_search);
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // search_src_text and search_close_btn are the SearchView's own child ids, used here to
        // restyle its internal field and button.
        final EditText editSearch =
                (EditText) searchView.findViewById(R.id.search_src_text);
        editSearch.setTextColor(Color.BLACK);
        editSearch.setHint(R.string.toolbar_title_search_hint);
        editSearch.setHintTextColor(0xFF299CD5);
        editSearch.setBackgroundResource(R.drawable.background_transparent_white);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeButton.setBackgroundResource(R.drawable.background_right_corners_white);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.setText("");
                ModelCache.getInstance().clearSearchText();
                updateModels(ModelCache.getInstance().getCurrentList());
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; results are
                // already pushed on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty field takes the plain background and restores the unfiltered current
                // list; with text it switches to the left-cornered background and shows the search
                // results for newText.
                if (editSearch.getText().toString().isEmpty()) {
                    editSearch.setBackgroundResource(R.drawable.background_transparent_white);
                    ModelCache.getInstance().clearSearchText();
                    updateModels(ModelCache.getInstance().getCurrentList());
                } else {
                    editSearch.setBackgroundResource(R.drawable.background_left_corners_white);
                    updateModels(ModelCache.getInstance().search(newText));
                }
                return false;
            }
        });
        // Keep the search field expanded when it loses focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MenuItemCompat.expandActionView(searchMenuItem);
                }
            }
        });
    }

    /**
     * Results are dropped when no listener was given.
     */
    private void updateModels(List<Camera> cameras) {
        if (mCameraListToolbarListener != null) {
            mCameraListToolbarListener.onUpdateModels(cameras);
        }
    }

    public interface CameraListToolbarListener {

        void onUpdateModels(List<Camera> cameras);
    }
}
