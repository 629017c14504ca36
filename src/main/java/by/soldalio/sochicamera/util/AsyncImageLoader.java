/*
 * Loads images into ImageViews through one configured Picasso instance, choosing a local file or a
 * URL from the string it gets. init must run before any load, since it builds that instance, its
 * memory cache and the server base URL. Each tracked load first shows a sibling progress bar in
 * the view's parent, and LoadCallback hides it again on success or error. Two loadImageByUri
 * overloads instead use Picasso's default instance. Because of that, they skip the custom
 * downloader and the cache that clearMemoryCache empties.
 */
package by.soldalio.sochicamera.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import by.soldalio.sochicamera.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AsyncImageLoader {

    private static AsyncImageLoader instance;

    /**
     * Lazily creates the single instance with double-checked locking.
     */
    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (instance == null) {
                    instance = new AsyncImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Hides the progress bar as well, because a cancelled request never reaches LoadCallback to
     * hide it.
     */
    public void cancelLoad(ImageView imageView) {
        hideProgress(imageView);
        picassoInstance.cancelRequest(imageView);
    }

    public void clearImageView(ImageView imageView) {
        hideProgress(imageView);
        imageView.setImageResource(android.R.color.transparent);
    }

    /**
     * Context given to init; also used later to resolve content URIs and to build the default
     * Picasso instance.
     */
    private Context context;
    /**
     * Memory cache shared with picassoInstance, so clearing it drops the bitmaps that the
     * configured loads have cached.
     */
    private LruCache cache;
    private Picasso picassoInstance;

    /**
     * Base prepended to relative image paths when a URL load is not marked as full.
     */
    private String mServerUrl;

    private AsyncImageLoader() {
    }

    /**
     * Calling this again replaces the Picasso instance and the cache, and earlier requests stay
     * with the old instance.
     */
    public void init(Context context) {
        this.context = context;
        cache = new LruCache(context);
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new LocalOnlyOkHttpDownloader(context));
        builder.memoryCache(cache);
        picassoInstance = builder.build();
        mServerUrl = context.getResources().getString(R.string.settings_server_url);
    }

    public void loadImage(ImageView imageView, final String imageUrl) {
        loadImage(imageView, imageUrl, false);
    }

    /**
     * The isServer flag is passed on as isFullUrl, so true uses imageUrl unchanged and false
     * prefixes mServerUrl.
     */
    public void loadImage(ImageView imageView, final String imageUrl, boolean isServer) {
        loadImage(imageView, imageUrl, 512, 512, isServer);
    }

    public void loadImage(ImageView imageView, final String imageUrl, int width, int height, boolean isServer) {
        // A null or empty URL clears the view rather than starting a request, so the view does not
        // keep a stale image.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            showProgress(imageView);
            LoadCallback callback = new LoadCallback(getProgressBar(imageView));
            // The decision goes by whether the string names an existing file. Given "a/b.jpg" with
            // no such file, the code falls through to the URL branch.
            if (isFile(imageUrl)) {
                loadImageByPath(imageView, imageUrl, width, height, callback);
            } else {
                loadImageByUrl(imageView, imageUrl, width, height, isServer, callback);
            }
        } else {
            clearImageView(imageView);
        }
    }

    public void loadImage(ImageView imageView, int resId) {
        showProgress(imageView);
        loadImageByResId(imageView, resId, 512, 512, new LoadCallback(getProgressBar(imageView)));
    }

    /**
     * Only existence on disk is checked, so any existing path, even a directory, takes the file
     * branch.
     */
    private boolean isFile(String path) {
        File file = new File(path);
        return file.exists();
    }

    private void loadImageByPath(ImageView imageView, String path, int width, int height, LoadCallback callback) {
        picassoInstance.load(new File(path))
                .resize(width, height)
                .centerInside()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .into(imageView, callback);
    }

    private void loadImageByResId(ImageView imageView, int resId, int width, int height, LoadCallback callback) {
        picassoInstance.load(resId)
                .resize(width, height)
                .centerInside()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .into(imageView, callback);
    }

    public void loadImageByUrl(ImageView imageView, final String imageUrl, int width, int height, LoadCallback callback) {
        loadImageByUrl(imageView, imageUrl, width, height, false, callback);
    }

    /**
     * With isFullUrl false and imageUrl "img/1.jpg", the request is mServerUrl followed directly
     * by "img/1.jpg", with no separator added. Resize and centerInside keep the whole image within
     * width by height, and a failure leaves the view transparent.
     */
    public void loadImageByUrl(ImageView imageView, final String imageUrl, int width, int height, boolean isFullUrl, LoadCallback callback) {
        String loadUrl = isFullUrl ? imageUrl : mServerUrl + imageUrl;
        picassoInstance.load(loadUrl)
                .resize(width, height)
                .centerInside()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .into(imageView, callback);
    }

    private void showProgress(ImageView imageView) {
        ProgressBar progressBar = getProgressBar(imageView);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress(ImageView imageView) {
        ProgressBar progressBar = getProgressBar(imageView);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The bar must be a sibling with id loadImageProgressBar. The cast assumes the parent is a
     * ViewGroup, and a detached view yields null, so callers skip the progress UI.
     */
    private ProgressBar getProgressBar(ImageView imageView) {
        if (imageView.getParent() == null) {
            return null;
        }
        return (ProgressBar) ((ViewGroup) imageView.getParent()).findViewById(R.id.loadImageProgressBar);
    }

    /**
     * Returns true once a request is started, not when it succeeds. Unlike the other loads this
     * crops to fill 512 by 512 and has no progress callback.
     */
    public boolean loadImageByUri(ImageView imageView, String imageUri) {
        boolean isLoadProcess = false;
        if (imageUri != null) {
            Picasso.with(context)
                    .load(imageUri)
                    .resize(512, 512)
                    .centerCrop()
                    .into(imageView);
            isLoadProcess = true;
        }
        return isLoadProcess;
    }

    /**
     * A URI whose path cannot be resolved returns false without touching the view.
     */
    public boolean loadImageByUri(ImageView imageView, Uri imageUri) {
        boolean isLoadProcess = false;
        String path = getRealPathFromURI(imageUri);
        if (path != null) {
            // Loaded as a File, since a bare path has no scheme for Picasso to handle.
            Picasso.with(context)
                    .load(new File(path))
                    .resize(512, 512)
                    .centerCrop()
                    .into(imageView);
            isLoadProcess = true;
        }
        return isLoadProcess;
    }

    /**
     * With no cursor, the URI's own path is used. Otherwise the DATA column of the first row is
     * read; with no row or no such column the result is null.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        return result;
    }

    /**
     * Only the configured instance's cache is cleared.
     */
    public void clearMemoryCache() {
        Log.i("Clear", "Cache");
        cache.clear();
    }

    private class LoadCallback implements Callback {
        private ProgressBar progressBar;

        public LoadCallback(ProgressBar pProgressBar) {
            progressBar = pProgressBar;
        }

        @Override
        public void onSuccess() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
