/*
 * Works out the sibling files of a grouped capture from one file's name, and converts an int to a
 * dotted IPv4 string. getUrlsFromRepresentativeFileUrl uses getFileUrlName for the bare name, then
 * rebuilds the related URLs from its underscore-separated fields.
 */
package com.melsatra.insta360evo.utils;

import java.io.File;

public class EvoSystemUtils {

    /**
     * 由文件 URL 获取所有相关联的 URL
     *
     * @param inputUrl
     * @return
     */
    public static String[] getUrlsFromRepresentativeFileUrl(String inputUrl) {
        String[] urls = null;
        String pureFileName = getFileUrlName(inputUrl);
        // Only names with exactly five underscore fields count as grouped. For example
        // "/a/VID_20200101_120000_10_001.insv" splits into [VID, 20200101, 120000, 10, 001], and
        // the fourth field picks the case.
        String[] strs = pureFileName.split("_");
        if (strs.length != 5) {
            // 异常情况, 返回原始 URL
            urls = new String[1];
            urls[0] = inputUrl;
        } else {
            String groupUrl;
            if (inputUrl.lastIndexOf(File.separator) >= 0) {
                // groupUrl keeps the directory and the first three fields:
                // "/a/VID_20200101_120000".
                groupUrl = inputUrl.substring(0, inputUrl.lastIndexOf(File.separator) + 1)
                        + strs[0] + "_" + strs[1] + "_" + strs[2];
            } else {
                groupUrl = strs[0] + "_" + strs[1] + "_" + strs[2];
            }
            String suffix;
            if (inputUrl.lastIndexOf(".") >= 0) {
                // suffix joins the fifth field with the extension from the last dot in the whole
                // URL: "001.insv".
                suffix = strs[4] + inputUrl.substring(inputUrl.lastIndexOf("."));
            } else {
                suffix = strs[4];
            }
            switch (strs[3]) {
                case "00":
                    // 返回原始 URL
                    urls = new String[1];
                    urls[0] = inputUrl;
                    break;
                case "01":
                    // 返回原始 URL
                    urls = new String[1];
                    urls[0] = inputUrl;
                    break;
                // For the example the result is ["/a/VID_20200101_120000_00_001.insv", input],
                // with the companion URL first.
                case "10":
                    // 返回 "_00_" 关联文件与原始 URL
                    urls = new String[2];
                    urls[0] = groupUrl + "_" + "00_" + suffix;
                    urls[1] = inputUrl;
                    break;
                case "11":
                    // 返回 "_01_" 关联文件与原始 URL
                    urls = new String[2];
                    urls[0] = groupUrl + "_" + "01_" + suffix;
                    urls[1] = inputUrl;
                    break;
                default:
                    // 异常情况, 返回原始 URL
                    urls = new String[1];
                    urls[0] = inputUrl;
                    break;
            }
        }
        return urls;
    }

    /**
     * 获取文件 URL 除后缀名与格式名的文件名
     *
     * @param fileUrl
     * @return
     */
    public static String getFileUrlName(String fileUrl) {
        String fileNameWithoutSuffix = "";
        // Keeps the last "/" segment, then the text before its first dot: "a/b.c.d" gives "b" and
        // ".x" gives "".
        String[] strs = fileUrl.split("/");
        if (strs.length != 0) {
            strs = strs[strs.length - 1].split("\\.");
            if (strs.length != 0) {
                fileNameWithoutSuffix = strs[0];
            }
        }
        return fileNameWithoutSuffix;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

}
