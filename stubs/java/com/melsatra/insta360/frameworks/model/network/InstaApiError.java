/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.network),
 * not served by any registry: an answer of the vendor's open API that carries an error code.
 * RxNetworkHelper.pack emits it as the error of its Observable; InstaApiSubscriber hands it to
 * onApiError. errorData is the answer's "data" object (null when the answer has none).
 */
package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

public class InstaApiError extends RuntimeException {

    public final int errorCode;
    public final String errorMsg;
    public final JSONObject errorData;

    InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        super("API error " + errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }
}
