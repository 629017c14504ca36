/*
 * Checks in the background whether the device can reach the internet, through the shared
 * NetworkUtil, and passes the Boolean result to the supplied callback handler.
 */
package by.soldalio.sochicamera.task;

import android.content.Context;

import by.soldalio.sochicamera.util.NetworkUtil;

public class NetworkConnectingTask extends BaseTask<Void, Void, Boolean> {

    public NetworkConnectingTask(Context context, OnCallbackHandler<Boolean> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Boolean doExecute(Void... params) throws Exception {
        return NetworkUtil.getInstance().isConnectingToInternet();
    }

}
