/*
 * Static wrappers for the activation and firmware-upgrade calls: each one gets an
 * EvoCameraRequestService from ApiFactory.getInstaOpenApi and returns that service method's
 * Observable as is, adding no threading or error handling.
 */
package com.melsatra.insta360evo.camera.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import rx.Observable;

public class EvoCameraRequest {

    public static Observable<InstaApiResult> activate(String serial, String deviceType) {
        return ApiFactory.getInstaOpenApi(EvoCameraRequestService.class)
                .activate(serial, deviceType);
    }

    public static Observable<InstaApiResult> isActivate(String serial) {
        return ApiFactory.getInstaOpenApi(EvoCameraRequestService.class)
                .isActivate(serial);
    }

    /**
     * app becomes the {firmware} path segment of the URL.
     */
    public static Observable<InstaApiResult> upgradeFirmware(String app) {
        return ApiFactory.getInstaOpenApi(EvoCameraRequestService.class)
                .upgradeFirmware(app);
    }

}
