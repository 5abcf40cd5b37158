/*
 * Draws the theme's list divider drawable under each visible child of a RecyclerView. It also
 * reserves that much space below every item, so getItemOffsets and onDraw depend on the same
 * intrinsic height.
 */
package com.elrilia.qtron.android.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the listDivider attribute once. recycle releases the TypedArray, so the drawable
        // has to be taken out before that call.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, one divider height, which matches where onDraw starts
        // drawing at child.getBottom().
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
