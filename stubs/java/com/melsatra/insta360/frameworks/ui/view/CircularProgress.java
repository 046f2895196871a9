/*
 * Stand-in for the maker's frameworks library, not served by any registry: the round, endlessly
 * turning progress indicator that layouts place (for example in a "working..." box). It is the
 * platform's indeterminate circular progress bar.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgress extends ProgressBar {

    /** The constructor layouts are inflated with. */
    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
