/*
 * Checked exception with a plain message, declared by the camera REST call.
 */
package by.soldalio.sochicamera.service.net.exeption;

public class ServerException extends Exception {
    public ServerException(String detailMessage) {
        super(detailMessage);
    }
}
