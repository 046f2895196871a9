/*
 * Reads the "activated" flag from the top level of the response, not from a nested object as the
 * activation parsers do; without that key, activated stays false.
 */
package com.melsatra.insta360evo.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class IsActivatedResultData extends BaseApiResultData {

    public boolean activated;

    public IsActivatedResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject.containsKey("activated")) {
            activated = jsonObject.getBoolean("activated");
        }
    }
}
