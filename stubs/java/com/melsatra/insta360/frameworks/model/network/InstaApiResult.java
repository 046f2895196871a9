/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.network),
 * not served by any registry: one answer of the vendor's open API, as the service interfaces
 * declare it (Observable<InstaApiResult>).
 *
 * The answer is a JSON object {"code": 0, "message": "...", "data": {...}}: code 0 is success and
 * data is what the result-data classes read; any other code is an API error, and data may then
 * carry details of it (for example the existing activation of an already activated camera).
 * The app names only the type; its fields are read by RxNetworkHelper in this package.
 */
package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class InstaApiResult {

    final int code;
    final String message;
    final JSONObject data;

    InstaApiResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** Reads one answer body; a body that is not a JSON object with a code is an IOException. */
    static InstaApiResult parse(String body) throws IOException {
        Object parsed;
        try {
            parsed = JSON.parse(body);
        } catch (JSONException e) {
            throw new IOException("the API answer is not JSON: " + abbreviate(body), e);
        }
        if (!(parsed instanceof JSONObject)) {
            throw new IOException("the API answer is not a JSON object: " + abbreviate(body));
        }
        JSONObject root = (JSONObject) parsed;
        if (!root.containsKey("code")) {
            throw new IOException("the API answer has no code: " + abbreviate(body));
        }
        Object data = root.get("data");
        return new InstaApiResult(root.getIntValue("code"), root.getString("message"),
                data instanceof JSONObject ? (JSONObject) data : null);
    }

    private static String abbreviate(String body) {
        if (body == null) {
            return "null";
        }
        return body.length() > 200 ? body.substring(0, 200) + "..." : body;
    }

    @Override
    public String toString() {
        return "InstaApiResult{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
