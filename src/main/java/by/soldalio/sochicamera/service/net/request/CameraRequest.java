/*
 * RoboSpice request that fetches the camera data by calling CameraRestService.getCamera with the
 * fixed platform value "Android". The spice service runs loadDataFromNetwork away from the main
 * thread and delivers the CameraResponse.
 */
package by.soldalio.sochicamera.service.net.request;

import by.soldalio.sochicamera.model.CameraResponse;
import by.soldalio.sochicamera.service.net.rest.CameraRestService;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CameraRequest extends RetrofitSpiceRequest<CameraResponse, CameraRestService> {

    private static final String PLATFORM = "Android";

    public CameraRequest() {
        super(CameraResponse.class, CameraRestService.class);
    }

    @Override
    public CameraResponse loadDataFromNetwork() throws Exception {
        return getService().getCamera(PLATFORM);
    }
}
