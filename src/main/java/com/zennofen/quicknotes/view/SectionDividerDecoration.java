/*
 * Reserves a strip of dividerHeight above each RecyclerView item except the one at adapter
 * position 0. onDraw paints a colorDivider bar into that strip, spanning the parent's width inside
 * its horizontal padding, so item spacing and drawing always match.
 */
package com.zennofen.quicknotes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennofen.quicknotes.R;

/**
 * 普通的分割线装饰
 */
public class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint dividerPaint;

    public SectionDividerDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.colorDivider));
        // Divider thickness in pixels, read once from R.dimen.divider_size.
        dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.divider_size);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved above every child except where parent.getChildAdapterPosition gives 0. onDraw paints the
        // divider into exactly that gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A child with no adapter position reports -1 rather than 0, so it also gets a
            // divider.
            if (position != 0) {
                //draw divider
                c.drawRect(parent.getPaddingLeft(), child.getTop() - dividerHeight,
                        parent.getWidth() - parent.getPaddingRight(),
                        child.getTop(), dividerPaint);
            }
        }
    }
}
