/*
 * Decorates a RecyclerView split into date groups, using the DateGroup that SectionProvider
 * returns for each position. getItemOffsets reserves a header-high gap above the first item of
 * each group and a divider-high gap above the others. onDraw paints dividers into the small gaps,
 * and onDrawOver paints coloured, labelled headers over the large ones. With sticky headers on,
 * the top visible child's header is pinned to the top padding and pushed up as its group ends.
 */
package com.zennofen.quicknotes.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.model.DateGroup;

/**
 * 置顶分割装饰
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private Paint headerPaint, textPaint, dividerPaint;
    private int textBaseline;
    private int dividerHeight;
    private SectionProvider sectionProvider;
    private int[] sectionColors;
    private int stickyHeaderHeight;
    private int sectionPadding;
    private boolean stickyEnabled;
    /**
     * An opaque palette for the colors argument; headers pick an entry by group type.
     */
    public static final int[] COLORS = new int[]{
            0xFFFF8A80,
            0xFFFFD180,
            0xFFFFFF8D,
            0xFFCCFF90,
            0xFFA7FFEB,
            0xFF80D8FF,
            0xFF82B1FF,
            0xFFB388FF,
            0xFFF8BBD0,
            0xFFD7CCC8,
            0xFFCFD8DC
    };

    public interface SectionProvider {
        DateGroup getGroup(int pos);
    }

    /**
     * @param context           上下文
     * @param colors            分类头栏的颜色
     * @param headerHeight      头栏高度 单位dp 为0时使用默认值
     * @param padding           头栏文字边距 单位dp 为0时使用默认值
     * @param textColor         分类名颜色 为0时使用默认颜色
     * @param textSize          分类字体大小 单位dp 为0时使用默认值
     * @param sticky            是否使用粘性头
     * @param sectionProvider   数据提供者 用于渲染和数据标记
     */
    public StickyHeaderDecoration(Context context, int[] colors, int headerHeight, int padding, int textColor, int textSize, boolean sticky, SectionProvider sectionProvider) {
        this.sectionProvider = sectionProvider;
        sectionColors = colors;
        Resources resources = context.getResources();
        dividerHeight = resources.getDimensionPixelOffset(R.dimen.divider_size);
        // A non-zero value is in dp and is converted to pixels, so 32 dp at density 2 gives 64 px.
        // Zero selects the dimension resource instead.
        stickyHeaderHeight = headerHeight == 0 ? resources.getDimensionPixelOffset(R.dimen.sticky_section_height) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, resources.getDisplayMetrics());
        sectionPadding = padding == 0 ? resources.getDimensionPixelOffset(R.dimen.default_padding) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, resources.getDisplayMetrics());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        // A textColor of 0 selects the default, so fully transparent black cannot be chosen.
        textPaint.setColor(textColor == 0 ? ContextCompat.getColor(context, R.color.magicButtonTextColor) : textColor);
        textPaint.setTextSize(textSize == 0 ? resources.getDimensionPixelOffset(R.dimen.sticky_section_text_size) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, resources.getDisplayMetrics()));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        textBaseline = (fontMetrics.top + fontMetrics.bottom) / 2;
        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setDither(true);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.colorDivider));
        stickyEnabled = sticky;
    }

    private void drawSectionHeader(Canvas canvas, DateGroup group, int left, int top, int right, int bottom) {
        // Header colour cycles by group type. For example, with the 11-entry COLORS, type 12 takes
        // entry 1.
        int color = sectionColors[group.getType() % sectionColors.length];
        headerPaint.setColor(color);
        canvas.drawRect(left, top, right, bottom, headerPaint);
        canvas.drawText(group.getLabel(), sectionPadding + left, (top + bottom) / 2 - textBaseline, textPaint);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children are walked from the top. The first one without a group ends the pass, so
            // children after it get no header.
            DateGroup group = sectionProvider.getGroup(position);
            if (group == null)
                break;
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            if (stickyEnabled) {
                // onDrawOver paints above the items, so the pinned header covers the top child's
                // content, whether or not that child starts its group.
                if (i == 0) {
                    int top = parent.getPaddingTop();
                    // When the top child ends its group, the header rides up with that child's
                    // bottom. Example: a 48-pixel header, top padding 0 and a child bottom of 30
                    // give a top of -18, so the header spans -18 to 30 and the next group's header
                    // takes over below it.
                    if (group.isLast()) {
                        int locatedTop = child.getBottom() - stickyHeaderHeight;
                        if (locatedTop < top) top = locatedTop;
                    }
                    drawSectionHeader(canvas, group, left, top, right, top + stickyHeaderHeight);
                } else {
                    // Every other first item gets its header drawn in the gap reserved above it.
                    if (group.isFirst()) {
                        drawSectionHeader(canvas, group,
                                left, child.getTop() - stickyHeaderHeight,
                                right, child.getTop());
                    }
                }
            } else {
                if (group.isFirst()) {
                    drawSectionHeader(canvas, group,
                            left, child.getTop() - stickyHeaderHeight,
                            right, child.getTop());
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        DateGroup group = sectionProvider.getGroup(position);
        // Positions without a group get no extra space.
        if (group != null) {
            if (group.isFirst()) {
                outRect.top = stickyHeaderHeight;
            } else {
                outRect.top = dividerHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            DateGroup group = sectionProvider.getGroup(position);
            if (group == null)
                break;
            // Dividers go into the divider gap above non-first items; first items get their header
            // in onDrawOver instead.
            if (!group.isFirst()) {
                //draw divider
                c.drawRect(parent.getPaddingLeft(), child.getTop() - dividerHeight,
                        parent.getWidth() - parent.getPaddingRight(),
                        child.getTop(), dividerPaint);
            }
        }
    }
}
