/*
 * Stand-in for the maker's frameworks library: the addresses of the app's web pages (legal
 * texts …), by page name, as a vendor server tells them.
 */
package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateWebPagesResultData extends BaseApiResultData {

    public Map<String, String> pages;

    public UpdateWebPagesResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        pages = new HashMap<>();
        JSONObject json = jsonObject == null ? null : jsonObject.getJSONObject("pages");
        if (json != null) {
            for (String key : json.keySet()) {
                pages.put(key, json.getString(key));
            }
        }
    }
}
