/*
 * Stand-in for the maker's frameworks library: the phone's country, as a vendor server tells it
 * from the phone's address.
 */
package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

public class FetchLocationResultData extends BaseApiResultData {

    public String country;

    public FetchLocationResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        country = jsonObject == null ? null : jsonObject.getString("country");
    }
}
