/*
 * Supplies fixed lists of style filters, LUT filters and beauty levels, and stamps a style
 * filter's last-used time. Each call builds a new list around the filters' shared getInstance()
 * objects.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterHefe;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterHudsun;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterInkwell;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterRise;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSierra;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSketch;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterSutro;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterWalden;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterXproii;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FilterUtils {

    public static List<StyleFilter> getSupportedStyleFilterList() {
        List<StyleFilter> list = new ArrayList<>();
        list.add(StyleFilterSketch.getInstance());
        list.add(StyleFilterRise.getInstance());
        list.add(StyleFilterHudsun.getInstance());
        list.add(StyleFilterXproii.getInstance());
        list.add(StyleFilterWalden.getInstance());
        list.add(StyleFilterInkwell.getInstance());
        list.add(StyleFilterSierra.getInstance());
        list.add(StyleFilterHefe.getInstance());
        list.add(StyleFilterSutro.getInstance());
        // Sorts the nine style filters by StyleFilter's natural ordering, whatever its compareTo
        // defines.
        Collections.sort(list);
        // Inserted after sorting so the original filter is always first: ten entries, Original
        // followed by the nine sorted filters.
        list.add(0, StyleFilterOriginal.getInstance());
        return list;
    }

    public static void setStyleFilterLastestUsed(StyleFilter styleFilter) {
        // Stores the current time, in epoch milliseconds, on the shared filter instance.
        styleFilter.setLastUsedTime(new Date().getTime());
    }

    public static List<Integer> getSupportedBeautyFilterLevelList() {
        // Levels 0 to 5. Arrays.asList gives a fixed-size list, so adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(0, 1, 2, 3, 4, 5);
    }

    public static List<LutFilter> getSupportedLutFilterList() {
        List<LutFilter> list = new ArrayList<>();
        list.add(LutFilterLut.getInstance());
        // The result is [Original, Lut].
        list.add(0, LutFilterOriginal.getInstance());
        return list;
    }

}
