/*
 * Retrofit interface whose three methods map onto the activation and firmware-upgrade HTTP
 * endpoints, each answered as an InstaApiResult.
 */
package com.melsatra.insta360evo.camera.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface EvoCameraRequestService {

    /**
     * Sends serial and device_type as form fields in the POST body, unlike isActivate, which puts
     * serial in the query string.
     */
    @FormUrlEncoded
    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(
            @Field("serial") String serial,
            @Field("device_type") String deviceType
    );

    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(
            @Query("serial") String serial
    );

    @GET("/app/v1/common/upgrade/{firmware}")
    Observable<InstaApiResult> upgradeFirmware(
            @Path("firmware") String app
    );

}
