/*
 * Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), not served by any
 * registry: the "source over" blend filter, which draws a second image over the frame. The app only
 * uses the type (WatermarkUtils returns its watermark subclass as one), so no member is here; no
 * GPU pass is run by this stand-in.
 */
package com.melsatra.android.gpuimage;

public class GPUImageSourceOverBlendFilter {
}
