/*
 * Stand-in for the maker's frameworks library: the phone's public address, as a vendor server
 * tells it.
 */
package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

public class FetchIPResultData extends BaseApiResultData {

    public String ip;

    public FetchIPResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        ip = jsonObject == null ? null : jsonObject.getString("ip");
    }
}
