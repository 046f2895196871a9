/*
 * Parses the "activation" object nested in an API response into seven public fields: parseData
 * copies each key that is present and leaves the rest at their defaults, 0 for create_time and
 * null for the strings. It matches ActivateResultData except that it keeps app where that class
 * keeps create_timestamp. toString lists all seven fields.
 */
package com.melsatra.insta360evo.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ActivateErrorResultData extends BaseApiResultData {

    public long create_time;
    public String app;
    public String serial;
    public String equipment_code;
    public String ip;
    public String device_type;
    public String location;

    /**
     * Passes the JSON up to BaseApiResultData; parseData is the override that fills the fields.
     */
    public ActivateErrorResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject.containsKey("activation")) {
            JSONObject dataJSONObject = jsonObject.getJSONObject("activation");
            // getJSONObject gives null when "activation" holds JSON null, so this check skips
            // parsing rather than failing on the first containsKey call.
            if (dataJSONObject != null) {

                if (dataJSONObject.containsKey("create_time")) {
                    // create_time is kept as a long here, while FirmwareUpgradeResultData keeps
                    // its own create_time as a String.
                    create_time = dataJSONObject.getLong("create_time");
                }
                if (dataJSONObject.containsKey("app")) {
                    app = dataJSONObject.getString("app");
                }
                if (dataJSONObject.containsKey("serial")) {
                    serial = dataJSONObject.getString("serial");
                }
                if (dataJSONObject.containsKey("equipment_code")) {
                    equipment_code = dataJSONObject.getString("equipment_code");
                }
                if (dataJSONObject.containsKey("ip")) {
                    ip = (dataJSONObject.getString("ip"));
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
                ", app=" + app +
                ", serial='" + serial + '\'' +
                ", equipment_code='" + equipment_code + '\'' +
                ", ip='" + ip + '\'' +
                ", device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

}
