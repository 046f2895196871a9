/*
 * Turns the "activation" object of an API response into public fields, copying each of seven keys
 * only when present, so a missing key leaves 0 or null. If the response has no "activation" key,
 * or it holds null, parseData changes nothing. toString prints every field, both timestamps
 * included.
 */
package com.melsatra.insta360evo.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ActivateResultData extends BaseApiResultData {

    public long create_time;
    public long create_timestamp;
    public String serial;
    public String equipment_code;
    public String ip;
    public String device_type;
    public String location;

    public ActivateResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // Only the nested object is read; keys at the top level of the response are ignored here.
        if (jsonObject.containsKey("activation")) {
            JSONObject dataJSONObject = jsonObject.getJSONObject("activation");
            if (dataJSONObject != null) {

                if (dataJSONObject.containsKey("create_time")) {
                    create_time = dataJSONObject.getLong("create_time");
                }
                // create_time and create_timestamp are parsed independently, so either may be
                // present without the other.
                if (dataJSONObject.containsKey("create_timestamp")) {
                    create_timestamp = dataJSONObject.getLong("create_timestamp");
                }
                if (dataJSONObject.containsKey("serial")) {
                    serial = dataJSONObject.getString("serial");
                }
                if (dataJSONObject.containsKey("equipment_code")) {
                    equipment_code = dataJSONObject.getString("equipment_code");
                }
                if (dataJSONObject.containsKey("ip")) {
                    // Like the other text fields, ip goes through getString, so a number in the
                    // JSON arrives as its text form.
                    ip = dataJSONObject.getString("ip");
                }
                if (dataJSONObject.containsKey("device_type")) {
                    device_type = dataJSONObject.getString("device_type");
                }
                if (dataJSONObject.containsKey("location")) {
                    location = dataJSONObject.getString("location");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ActivateResultData{" +
                "create_time=" + create_time +
                ", create_timestamp=" + create_timestamp +
                ", serial='" + serial + '\'' +
                ", equipment_code='" + equipment_code + '\'' +
                ", ip='" + ip + '\'' +
                ", device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
