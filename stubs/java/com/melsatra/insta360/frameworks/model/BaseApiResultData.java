/*
 * Stand-in for the maker's frameworks library: the base of the data read from a server answer.
 * The subclass reads its fields from the answer's JSON in parseData.
 */
package com.melsatra.insta360.frameworks.model;

import com.alibaba.fastjson.JSONObject;

public abstract class BaseApiResultData {

    public BaseApiResultData(JSONObject jsonObject) {
        parseData(jsonObject);
    }

    protected abstract void parseData(JSONObject jsonObject);
}
