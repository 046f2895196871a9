/*
 * Stand-in for cachapa's ExpandableLayout (net.cachapa.expandablelayout), which no registry serves
 * any more (it was JCenter-only): a FrameLayout that shows its content when expanded and takes no
 * height when collapsed. It starts collapsed, as the library does by default; the library's
 * animation and el_* attributes are not rebuilt, so expand and collapse take effect at once.
 * Called members only.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        if (mExpanded == expanded) {
            return;
        }
        mExpanded = expanded;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Collapsed, the content is still measured (so expanding shows it at its size) but the
        // layout takes no height and clips it away.
        if (!mExpanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }
}
