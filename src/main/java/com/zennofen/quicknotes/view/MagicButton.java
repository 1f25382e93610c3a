/*
 * Draws a circular button with an image at its centre. Tapping the central image opens a ring of
 * weighted sectors for one level of a multi-level menu, and tapping a sector moves to another
 * level. Levels come from the list of Node lists passed to setDataSet. rebuildSectors turns the
 * current level into Sector objects laid out around the origin, and onDraw and onTouchEvent both
 * work in coordinates relative to the view centre. A stack of visited levels supports goBack, and
 * the listener is told of each selection, the end of a path, a reset and a step back.
 */
package com.zennofen.quicknotes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 入口转轮按钮
 */
public class MagicButton extends View {

    private OnSelectionListener selectionListener;
    private List<List<Node>> dataSet;
    private Paint paint, textPaint;
    private Bitmap normalBitmap, selectedBitmap;
    private Rect bitmapDstRect, bitmapSrcRect;
    private Region hitRegion, clipRegion;
    private RectF outerRect, innerRect;
    private List<Sector> sectors;
    private float outerRadius, innerRadius;
    private boolean active;
    /**
     * Fill colours cycle by sector index. Their alpha byte is zero, but Sector.draw calls setAlpha
     * after setColor, so only the RGB part shows.
     */
    private int[] sectorColors = new int[]{
            0xFF76A2,
            0xB2B9FF,
            0xB2DDFF,
            0xDBB0FF,
            0x9ACCCD,
            0x5FBBE2
    };
    /**
     * Field initialisers run after the super constructor, so getContext() already works here. With
     * one entry, every sector gets the same text colour.
     */
    private int[] sectorTextColors = new int[]{
            ContextCompat.getColor(getContext(), R.color.magicButtonTextColor)
    };
    /**
     * Half of the font's top plus bottom; subtracting it from a y value centres the text
     * vertically on that point.
     */
    private int textBaseline;
    private int maxLevel;
    private int currentLevel;
    private int sectorCount;
    /**
     * -1 means nothing has been laid out yet, which makes rebuildSectors run. rebuildSectors
     * itself never writes this field.
     */
    private int previousLevel;
    private int alphaValue;
    private int centerX;
    private int centerY;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Levels visited before the current one, most recent on top. goBack pops it; reset and a
     * finished path clear it.
     */
    private Stack<Integer> stateStack;

    public MagicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Marks the sector whose region holds the point as selected and clears the others, so dragging
     * moves the highlight. Only the first sectorCount entries are checked, because the list can
     * keep extra sectors from a larger level.
     */
    private void updateSelection(int x, int y) {
        for (int i = 0; i < sectorCount; i++) {
            Sector sector = sectors.get(i);
            if (sector.contains(x, y)) {
                sector.setSelected(true);
            } else {
                sector.setSelected(false);
            }
        }
    }

    /**
     * 构造方法中的初始化
     *
     * @param attrs XML配置
     */
    private void init(AttributeSet attrs) {
        paint = new Paint();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MagicButton);
        // Positions in R.styleable.MagicButton: 1 is the image shown while closed, 2 the image
        // shown while open, and 0 the text size in pixels (default 36).
        normalBitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(1, R.mipmap.ic_launcher));
        selectedBitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(2, R.mipmap.ic_launcher));
        textPaint.setTextSize(a.getDimensionPixelOffset(0, 36));
        a.recycle();
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        textBaseline = (fontMetrics.top + fontMetrics.bottom) / 2;
        // This source rectangle comes from normalBitmap but is also used for selectedBitmap in
        // onDraw.
        bitmapSrcRect = new Rect(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
        clipRegion = new Region();
        sectors = new ArrayList<>(12);
        currentLevel = 0;
        previousLevel = -1;
        hitRegion = new Region();
        active = false;
        stateStack = new Stack<>();
    }

    /**
     * Asks the parent to stop intercepting touches, so a scrolling container does not take over a
     * drag across the sectors.
     */
    private void requestDisallowIntercept(boolean b) {
        android.view.ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(b);
        }
    }

    /**
     * Gives each node of the current level a share of the circle in proportion to its weight and
     * centres the first sector straight up. It does nothing unless currentLevel differs from
     * previousLevel. Each level needs at least one node, and its weights must add up to more than
     * zero.
     */
    private void rebuildSectors() {
        if (currentLevel != previousLevel) {
            alphaValue = 100;
            List<Node> items = dataSet.get(currentLevel);
            sectorCount = items.size();
            int totalWeight = 0;
            for (Node node : items) {
                totalWeight += node.getWeight();
            }
            // Degrees per unit of weight. Example: weights summing to 6 give 60. Then dividerAngle
            // = round(0.7639… × 60) = 46, so a weight-1 sector's inner arc spans 46 degrees and
            // leaves a 14-degree gap.
            float itemAngle = 360f / totalWeight;
            float dividerAngle = Math.round(0.7639060568603213 * itemAngle);
            //求扇区外弧相对内弧多出的角度
            double cornerAngle = (180f - (itemAngle - dividerAngle)) / 2 + 90;
            // The angle at an inner-arc end between the radius and the straight side edge is the
            // gap triangle's base angle plus 90. This puts the edge at right angles to the chord
            // across the gap, so the two edges of a gap run parallel. With a 14-degree gap it is
            // 83 + 90 = 173.
            double cornerRadian = cornerAngle * Math.PI / 180;
            double cornerCos = Math.cos(cornerRadian);
            // The law of cosines gives R² = r² + s² − 2rs·cos(cornerAngle). b is the linear
            // coefficient of that quadratic in s, and fourC is four times its constant term.
            double b = cornerCos * (-2f * innerRadius);
            double fourC = 4 * (innerRadius * innerRadius - outerRadius * outerRadius);
            double rootOfDiscriminant = Math.sqrt(b * b - fourC);
            // Positive root of s² − 2r·cos(cornerAngle)·s + r² − R² = 0, the length of edge AP. The
            // roots multiply to r² − R² < 0, so the other root is negative.
            double s = (-b + rootOfDiscriminant) / 2;
            double twoRRCosT = innerRadius * innerRadius + outerRadius * outerRadius - s * s;
            // The law of cosines again gives t, the centre angle between the two ends of a side
            // edge. The outer arc extends t degrees past the inner arc on each side, which is why
            // u adds 2t.
            double tRadian = Math.acos(twoRRCosT / 2 / innerRadius / outerRadius);
            float t = (float) (tRadian / Math.PI * 180);
            float u = dividerAngle + 2 * t;
            // Moves back half the first inner span so the first sector is centred on -90 degrees,
            // which is up on Android. Example: weight 1 with 60 and 46 gives -113, an inner arc
            // from -113 to -67.
            float initialAngle = -90 - dividerAngle / 2 - (items.get(0).getWeight() - 1) * itemAngle / 2;
            // Sectors are only ever added. Colours are set by list index, so each slot keeps its
            // colour across levels.
            for (int i = sectors.size(); i < sectorCount; i++) {
                Sector sector = new Sector();
                int index = i % sectorColors.length;
                int textIndex = i % sectorTextColors.length;
                sector.setColors(sectorColors[index], sectorTextColors[textIndex]);
                sectors.add(sector);
            }
            for (int i = 0; i < sectorCount; i++) {
                Node node = items.get(i);
                // A node of weight w widens its sector by w − 1 units, covering the gaps it spans.
                // initialAngle then advances by w units, so all the weights together go once round
                // the circle.
                float c = (node.getWeight() - 1) * itemAngle;
                Sector sector = sectors.get(i);
                sector.setArc(initialAngle - t, u + c, initialAngle + dividerAngle + c, dividerAngle + c, node.getText(), node.getJumpValue());
                initialAngle += itemAngle + c;
            }
        }
    }

    /**
     * setting previousLevel to the level being left makes rebuildSectors lay out the popped level.
     * With no history it does nothing and sends no onBack.
     */
    public void goBack() {
        if (!stateStack.isEmpty()) {
            previousLevel = currentLevel;
            currentLevel = stateStack.pop();
            rebuildSectors();
            invalidate();
            if (selectionListener != null) {
                selectionListener.onBack();
            }
        }
    }

    /**
     * Only swaps the list for one level. The new nodes are read the next time rebuildSectors lays
     * out that level, and maxLevel is left unchanged.
     */
    public void replaceDataSet(List<Node> data, int index) {
        dataSet.remove(index);
        dataSet.add(index, data);
    }

    public void reset() {
        // With no history this does nothing, not even onReset.
        if (!stateStack.isEmpty()) {
            currentLevel = 0;
            previousLevel = -1;
            stateStack.clear();
            active = false;
            rebuildSectors();
            invalidate();
            if (selectionListener != null) {
                selectionListener.onReset();
            }
        }
    }

    /**
     * Only acts while the ring is open and currentLevel is above 11. The rebuild still depends on
     * currentLevel differing from previousLevel.
     */
    public void refresh() {
        if (active && currentLevel > 11) {
            rebuildSectors();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sector paths, bitmapDstRect and hitRegion are all built around the origin, so the
        // canvas is moved to the centre first.
        canvas.translate(centerX, centerY);
        if (active) {
            canvas.drawBitmap(selectedBitmap, bitmapSrcRect, bitmapDstRect, paint);
            for (int i = 0; i < sectorCount; i++) {
                Sector sector = sectors.get(i);
                sector.draw(canvas);
            }
            // Each frame adds 25 and schedules another frame 25 ms later, so starting from 100 it
            // takes four more frames to reach 200. Selected sectors always draw at 255.
            if (alphaValue < 200) {
                alphaValue += 25;
                postInvalidateDelayed(25);
            }
        } else {
            canvas.drawBitmap(normalBitmap, bitmapSrcRect, bitmapDstRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int min = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The view bounds in centre-relative coordinates, used as the clip region that
        // Region.setPath requires.
        clipRegion.set(-centerX, -centerY, centerX, centerY);
        // Example for a 400 by 400 view: radius is 305, outerRadius 152 and innerRadius 76
        // (integer division), and the image and hit circle reach 61.
        int radius = (int) (Math.min(w, h) * 0.7639060568603213);
        outerRadius = radius / 2;
        outerRect = new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius);
        innerRadius = radius / 4;
        innerRect = new RectF(-innerRadius, -innerRadius, innerRadius, innerRadius);
        int innerImageRadius = radius / 5;
        bitmapDstRect = new Rect(-innerImageRadius, -innerImageRadius, innerImageRadius, innerImageRadius);
        Path p = new Path();
        p.addArc(new RectF(bitmapDstRect), 0, 360);
        // The tap target is the circle inscribed in the image rectangle, not the whole rectangle.
        hitRegion.setPath(p, clipRegion);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX() - centerX;
        int touchY = (int) event.getY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                lastTouchY = touchY;
                if (active) {
                    requestDisallowIntercept(true);
                    updateSelection(touchX, touchY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Selection is tested again only after a move of 10 pixels on either axis, which
                // limits region checks and redraws.
                if (active && (Math.abs(touchX - lastTouchX) >= 10 || Math.abs(touchY - lastTouchY) >= 10)) {
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    updateSelection(touchX, touchY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hitRegion.contains(touchX, touchY)) {
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    active = !active;
                    if (active) rebuildSectors();
                    invalidate();
                } else if (active) {
                    for (int i = 0; i < sectorCount; i++) {
                        Sector sector = sectors.get(i);
                        if (sector.contains(touchX, touchY)) {
                            sector.setSelected(false);
                            String text = sector.getText();
                            if (text.length() != 0) {
                                // Stack.push returns its argument, so previousLevel becomes the
                                // level being left, and the rebuild below lays out the new level.
                                previousLevel = stateStack.push(currentLevel);
                                // A sector's jumpValue is the offset from the current level to the
                                // next level's index in dataSet.
                                currentLevel += sector.getJumpValue();
                                if (selectionListener != null) {
                                    // Haptic feedback here happens only when a listener is set.
                                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                                    selectionListener.onSelect(text);
                                }
                            }
                            // A sector with empty text neither moves nor rebuilds. Reaching
                            // maxLevel or beyond ends the path and returns to a closed level 0.
                            // Example: with 3 levels, a jump of 1 from level 2 gives 3 and
                            // finishes.
                            if (currentLevel < maxLevel) {
                                if (text.length() != 0) rebuildSectors();
                            } else {
                                currentLevel = 0;
                                previousLevel = -1;
                                stateStack.clear();
                                active = false;
                                if (selectionListener != null) selectionListener.onFinish();
                            }
                            invalidate();
                            break;
                        }
                    }
                }
                break;
        }
        // Every event is consumed, even while the ring is closed, so the ACTION_UP that opens the
        // ring reaches this view.
        return true;
    }

    public void setDataSet(List<List<Node>> dataSet) {
        this.dataSet = dataSet;
        maxLevel = this.dataSet.size();
    }

    public void setOnSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * One ring segment: an outer arc, a straight edge, the inner arc traced backwards, and a
     * closing edge. Its region, built from that path, answers hit tests.
     */
    private class Sector {

        private int fillColor, textColor;
        private float arcStart, arcSweep, startAngle, angleSpan;
        private Path path;
        private Region region;
        private String text;
        private float textX, textY;
        private boolean selected;
        private int jumpValue;

        private Sector() {
            initPath();
        }

        private void initPath() {
            path = new Path();
            region = new Region();
            selected = false;
        }

        private void setArc(float arcStart, float arcSweep, float startAngle, float angleSpan, String text, int jumpValue) {
            this.arcStart = arcStart;
            this.arcSweep = arcSweep;
            this.startAngle = startAngle;
            this.angleSpan = angleSpan;
            this.text = text;
            this.jumpValue = jumpValue;
            computeGeometry();
        }

        private void setColors(int fillColor, int textColor) {
            this.fillColor = fillColor;
            this.textColor = textColor;
        }

        /**
         * The fill and the label share textPaint. Alpha is set after each setColor call, because
         * setColor also replaces the alpha.
         */
        private void draw(Canvas canvas) {
            textPaint.setColor(fillColor);
            textPaint.setAlpha(selected ? 255 : alphaValue);
            canvas.drawPath(path, textPaint);
            textPaint.setColor(textColor);
            textPaint.setAlpha(255);
            canvas.drawText(text, textX, textY - textBaseline, textPaint);
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Reads outerRect, innerRect and clipRegion, so it must run after onSizeChanged.
         */
        private void computeGeometry() {
            path.reset();
            path.addArc(outerRect, arcStart, arcSweep);
            path.arcTo(innerRect, startAngle, -angleSpan);
            path.close();
            region.setPath(path, clipRegion);
            float v = (outerRadius + innerRadius) / 2;//ring's center
            // This is the middle of the inner arc. Example: startAngle -67 with a span of 46 gives
            // -90, so in the 400-pixel case the label sits straight above the centre at radius
            // (152 + 76) / 2 = 114.
            double angle = startAngle - angleSpan / 2;
            float radian = (float) (angle * Math.PI / 180);
            textX = (float) (v * Math.cos(radian));
            textY = (float) (v * Math.sin(radian));
        }

        private boolean contains(int x, int y) {
            return region.contains(x, y);
        }

        private String getText() {
            return text;
        }

        private int getJumpValue() {
            return jumpValue;
        }
    }

    public interface OnSelectionListener {

        void onSelect(String text);

        void onFinish();

        void onReset();

        void onBack();

    }
}
