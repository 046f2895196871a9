/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: releases what was read from a source's file (the header cache of SourceFactory), e.g.
 * when the file is deleted. Called members only.
 */
package com.melsatra.insta360.arutils.metadata;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

public class ARMetadtaUtils {

    public static void release(ISource source) {
        SourceFactory.releaseHeaders(source);
    }
}
