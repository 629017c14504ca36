/*
 * A server error whose message is the app's localized network-error string, read from the given
 * context.
 */
package by.soldalio.sochicamera.service.net.exeption;

import android.content.Context;

import by.soldalio.sochicamera.R;

public class NetworkException extends ServerException {
    public NetworkException(Context context) {
        super(context.getString(R.string.error_net));
    }
}
