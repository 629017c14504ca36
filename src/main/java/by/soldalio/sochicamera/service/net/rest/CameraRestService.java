/*
 * Retrofit interface for GET /cams.json on the service host, which sends the platform as a query
 * parameter and parses the reply into a CameraResponse.
 */
package by.soldalio.sochicamera.service.net.rest;

import by.soldalio.sochicamera.model.CameraResponse;
import by.soldalio.sochicamera.service.net.exeption.ServerException;

import retrofit.http.GET;
import retrofit.http.Query;

public interface CameraRestService {

    @GET("/cams.json")
    CameraResponse getCamera(@Query("platform") String platform) throws ServerException;

}
