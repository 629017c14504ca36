/*
 * Sets up the RoboSpice service that runs Retrofit requests against HOST with Gson. It registers
 * CameraRestService when the service is created. Each rest adapter it builds uses an OkHttp client
 * with 120-second timeouts, full logging, and JSON Accept and Content-Type headers on every
 * request.
 */
package by.soldalio.sochicamera.service.net;

import by.soldalio.sochicamera.service.net.rest.CameraRestService;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class SochiCameraRetrofitSpiceService extends RetrofitGsonSpiceService {

    public static final String HOST = "http://webcams-api.example";
    /**
     * In seconds, and used for the connect, read and write timeouts alike.
     */
    public static final int TIMEOUT = 120;

    private OkHttpClient getDefaultClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        return client;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Runs for each request the adapter sends, so both headers go on every call.
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-Type", "application/json; charset=utf-8");
            }

        };
        return super.createRestAdapterBuilder().setClient(new OkClient(getDefaultClient()))
                .setLogLevel(RestAdapter.LogLevel.FULL).setRequestInterceptor(interceptor);
    }

    @Override
    protected String getServerUrl() {
        return HOST;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Added after super.onCreate, so requests typed on CameraRestService can be run by this
        // service.
        addRetrofitInterface(CameraRestService.class);
    }


}
