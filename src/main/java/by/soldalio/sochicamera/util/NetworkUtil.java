/*
 * Answers whether the device has a connected network, through a lazily created singleton. init
 * must be given a Context before either check, because both checks read the ConnectivityManager it
 * stores.
 */
package by.soldalio.sochicamera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Singleton for network state checks, read from ConnectivityManager.
 */
public class NetworkUtil {

    private static NetworkUtil instance = null;

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    private ConnectivityManager mConnectivityManager;

    private NetworkUtil() {
    }

    public void init(Context context) {
        // Until this runs the field is null, and both checks throw NullPointerException.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetworkConnection() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when any network is connected. Safe to call off the main thread.
     */
    @SuppressWarnings("deprecation")
    public boolean isConnectingToInternet() {
        // Unlike isNetworkConnection, any connected network counts here, even one that is not the
        // active one.
        NetworkInfo[] networks = mConnectivityManager.getAllNetworkInfo();
        if (networks != null) {
            for (NetworkInfo networkInfo : networks) {
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
