/*
 * Stand-in for the maker's export library (com.melsatra.insta360.export), not served by any
 * registry: a capture request of the export service. The app only names its item type in a
 * deprecated export parameter (ExportParams.mCaptureItems) and never fills it.
 */
package com.melsatra.insta360.export.services;

public class CaptureRequest {

    /** One picture to capture from the rendered video. */
    public static class CaptureItem {
    }
}
