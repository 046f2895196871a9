package com.melsatra.insta360evo.player.newPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360evo.R;

/**
 * Separates the items of an edit panel list: a gap between neighbours with a thin line in its
 * middle, across the list's direction. orientation is LinearLayoutManager.HORIZONTAL (0) for a
 * row of items or VERTICAL (1) for a column. No gap before the first item or after the last.
 */
public class DividerEditItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mGap;
    private final int mLineWidth;
    private final int mLineInset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerEditItemDecoration(Context context, int orientation) {
        mOrientation = orientation == LinearLayoutManager.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        float density = context.getResources().getDisplayMetrics().density;
        mGap = Math.round(12 * density);
        mLineWidth = Math.max(1, Math.round(density));
        mLineInset = Math.round(10 * density);
        mPaint.setColor(context.getResources().getColor(R.color.player_edit_item_divider));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(mGap, 0, 0, 0);
        } else {
            outRect.set(0, mGap, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The line sits in the middle of the gap left of the item.
                float x = child.getLeft() + child.getTranslationX() - mGap / 2f - mLineWidth / 2f;
                canvas.drawRect(x, child.getTop() + mLineInset, x + mLineWidth, child.getBottom() - mLineInset, mPaint);
            } else {
                float y = child.getTop() + child.getTranslationY() - mGap / 2f - mLineWidth / 2f;
                canvas.drawRect(child.getLeft() + mLineInset, y, child.getRight() - mLineInset, y + mLineWidth, mPaint);
            }
        }
    }
}
