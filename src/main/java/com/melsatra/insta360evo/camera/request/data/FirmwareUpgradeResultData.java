/*
 * Parses the "appVersion" object of an upgrade-check response into version, download and
 * release-note fields. parseData returns early, leaving every field at its default, when the
 * response or its "appVersion" object is null or absent; otherwise it copies each key that is
 * present. The release note is chosen by the app's current locale, so the same response can yield
 * different cNNote text on different devices.
 */
package com.melsatra.insta360evo.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class FirmwareUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String create_time;
    /**
     * versionName and version are both read from the same "version" key, so after parseData they
     * hold the same value.
     */
    public String versionName;
    public String downloadUrl;
    public boolean forced;  //是否强制版本
    public String cNNote;
    /**
     * Read as a double and narrowed to float, which keeps about seven significant digits; e.g.
     * 123456789.5 becomes 1.23456792E8.
     */
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag;
    public String version;

    public FirmwareUpgradeResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // Unlike the activation parsers, this one accepts a null response and simply returns.
        if (jsonObject == null) {
            return;
        }
        JSONObject dataJSONObject = null;
        if (jsonObject.containsKey("appVersion")) {
            dataJSONObject = jsonObject.getJSONObject("appVersion");
        }
        if (dataJSONObject == null) {
            return;
        }

        if (dataJSONObject.containsKey("app")) {
            app = dataJSONObject.getString("app");
        }
        if (dataJSONObject.containsKey("id")) {
            // getIntValue returns a primitive int, which is 0 when the key holds JSON null.
            id = dataJSONObject.getIntValue("id");
        }
        if (dataJSONObject.containsKey("temp")) {
            temp = dataJSONObject.getIntValue("temp");
        }
        if (dataJSONObject.containsKey("version_code")) {
            version_code = dataJSONObject.getIntValue("version_code");
        }
        if (dataJSONObject.containsKey("version")) {
            versionName = dataJSONObject.getString("version");
        }
        if (dataJSONObject.containsKey("create_time")) {
            create_time = dataJSONObject.getString("create_time");
        }
        if (dataJSONObject.containsKey("download_url")) {
            downloadUrl = dataJSONObject.getString("download_url");
        }
        if (dataJSONObject.containsKey("forced")) {
            forced = dataJSONObject.getBoolean("forced");
        }
        if (dataJSONObject.containsKey("file_size")) {
            fileSize = (float) dataJSONObject.getDoubleValue("file_size");
        }
        if (dataJSONObject.containsKey("file_md5")) {
            fileMd5 = dataJSONObject.getString("file_md5");
        }
        if (dataJSONObject.containsKey("important_tag")) {
            important_tag = dataJSONObject.getBoolean("important_tag");
        }
        if (dataJSONObject.containsKey("version")) {
            version = dataJSONObject.getString("version");
        }
        if (dataJSONObject.containsKey("descriptions")) {
            JSONObject descriptionJSONObject = dataJSONObject.getJSONObject("descriptions");
            // Language of the app's resources configuration as a lowercase code such as "zh" or
            // "en"; the region is not part of it.
            String languageTag = FrameworksApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
            // Any Chinese locale, including zh-TW, reads the zh_cn note, and every other language,
            // e.g. "fr", falls to the en_us note. If the chosen key or its "note" is missing,
            // cNNote stays null.
            if (languageTag.contains("zh")) {
                if (descriptionJSONObject.containsKey("zh_cn")) {
                    JSONObject cnJSONObject = descriptionJSONObject.getJSONObject("zh_cn");
                    if (cnJSONObject.containsKey("note")) {
                        cNNote = cnJSONObject.getString("note");
                    }
                }
            } else {
                if (descriptionJSONObject.containsKey("en_us")) {
                    JSONObject cnJSONObject = descriptionJSONObject.getJSONObject("en_us");
                    if (cnJSONObject.containsKey("note")) {
                        cNNote = cnJSONObject.getString("note");
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", fileSize=" + fileSize +
                ", fileMd5='" + fileMd5 + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                '}';
    }
}
