package by.soldalio.sochicamera.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.OkHttpDownloader;

import java.io.IOException;

/**
 * Picasso downloader over the app's own disk cache: an image already in the cache is answered
 * from it, whatever its age, and only a missing one is fetched.
 */
public class LocalOnlyOkHttpDownloader extends OkHttpDownloader {

    public LocalOnlyOkHttpDownloader(Context context) {
        super(context);
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request request = new Request.Builder().url(uri.toString()).cacheControl(CacheControl.FORCE_CACHE).build();
        com.squareup.okhttp.Response cached = getClient().newCall(request).execute();
        ResponseBody body = cached.body();
        if (cached.isSuccessful()) {
            return new Response(body.byteStream(), true, body.contentLength());
        }
        // Not in the cache (OkHttp answers 504): fetch it, which also stores it.
        body.close();
        return super.load(uri, networkPolicy);
    }
}
