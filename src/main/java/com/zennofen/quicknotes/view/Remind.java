/*
 * Draws a left-right symmetric outline centred in the view: filled in checkedColor when checked,
 * stroked in uncheckedColor otherwise. onSizeChanged places ten points for the right half, builds
 * a filled and a stroked path from them, and mirrors each across the vertical axis. onDraw only
 * picks one pair and draws it, and setChecked switches pairs and redraws.
 */
package com.zennofen.quicknotes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennofen.quicknotes.R;

/**
 * 提醒按钮
 */
public class Remind extends View {

    private PointF[] points;
    private Paint paint;
    private Path checkedFillPath, uncheckedPath, checkedMirrorPath, uncheckedMirrorPath;
    private Matrix mirrorMatrix;
    private boolean checked;
    private int checkedColor, uncheckedColor;

    public Remind(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * 设置已选中状态和颜色
     * @param attrs XML配置信息
     */
    private void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(2f);
        checkedFillPath = new Path();
        uncheckedPath = new Path();
        checkedMirrorPath = new Path();
        uncheckedMirrorPath = new Path();
        mirrorMatrix = new Matrix();
        // Scaling x by -1 mirrors a right-half path onto the left.
        mirrorMatrix.setScale(-1, 1);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Remind);
        // Positions in R.styleable.Remind: 0 is the initial checked state, and 1 and 2 are the two
        // colours, both black by default.
        checked = a.getBoolean(0, false);
        checkedColor = a.getColor(1, Color.BLACK);
        uncheckedColor = a.getColor(2, Color.BLACK);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paths are built around the origin, so the origin is moved to the view centre.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        if (checked) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(checkedColor);
            canvas.drawPath(checkedFillPath, paint);
            canvas.drawPath(checkedMirrorPath, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(uncheckedColor);
            canvas.drawPath(uncheckedPath, paint);
            canvas.drawPath(uncheckedMirrorPath, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float shortLen = Math.min(w, h);
        // Every offset below is a multiple of a/35, and the points span y from -a to a. With a =
        // 35 they are (0,-35), (5,-30), (20,-15), (20,5), (30,15), (30,22), (0,22), (0,27),
        // (10,27) and (0,35).
        float a = (float) (shortLen * 1.236 / 1.618 / 2);//图形半高
        float sy = -a;
        float x1 = 5 * a / 35;
        float y1 = 5 * a / 35;
        float x2 = 15 * a / 35;
        float y2 = 15 * a / 35;
        float h2 = 20 * a / 35;
        float x3 = 10 * a / 35;
        float y3 = 10 * a / 35;
        float h3 = 7 * a / 35;
        float h4 = 5 * a / 35;
        float s1 = 10 * a / 35;
        float s2 = a;
        points = new PointF[]{
                new PointF(0, sy),
                new PointF(0 + x1, sy + y1),
                new PointF(x1 + x2, sy + y1 + y2),
                new PointF(x1 + x2, sy + y1 + y2 + h2),
                new PointF(x1 + x2 + x3, sy + y1 + y2 + h2 + y3),
                new PointF(x1 + x2 + x3, sy + y1 + y2 + h2 + y3 + h3),
                new PointF(0, sy + y1 + y2 + h2 + y3 + h3),
                new PointF(0, sy + y1 + y2 + h2 + y3 + h3 + h4),
                new PointF(s1, sy + y1 + y2 + h2 + y3 + h3 + h4),
                new PointF(0, s2)
        };
        buildPath(checkedFillPath, true);
        checkedFillPath.transform(mirrorMatrix, checkedMirrorPath);
        buildPath(uncheckedPath, false);
        uncheckedPath.transform(mirrorMatrix, uncheckedMirrorPath);
    }

    /**
     * 生成图形路径
     * @param p 顶点路径
     * @param reverse 是否连回起点闭合
     */
    private void buildPath(Path p, boolean reverse) {
        // Emptied first, so a later size change replaces the outline instead of adding to it.
        p.reset();
        // Each box makes a quarter ellipse that starts at one point (angle -90) and ends at the
        // next (angle 0). For example, (-5,-35,5,-25) runs from (0,-35) to (5,-30). Each addArc
        // starts a new contour.
        p.addArc(new RectF(points[0].x * 2 - points[1].x, points[0].y, points[1].x, points[1].y * 2 - points[0].y), -90, 90);
        p.addArc(new RectF(points[1].x * 2 - points[2].x, points[1].y, points[2].x, points[2].y * 2 - points[1].y), -90, 90);
        p.lineTo(points[3].x, points[3].y);
        p.lineTo(points[4].x, points[4].y);
        p.lineTo(points[5].x, points[5].y);
        p.lineTo(points[6].x, points[6].y);
        // For the fill, this line up the centre axis closes the half so it meets its mirror. The
        // stroked form omits it, so no line runs down the middle.
        if (reverse) p.lineTo(points[0].x, points[0].y);
        p.moveTo(points[7].x, points[7].y);
        p.lineTo(points[8].x, points[8].y);
        // A quarter ellipse centred on points[7], from points[8] down to points[9]. With a = 35
        // the box is (-10,19,10,35), running from (10,27) to (0,35).
        p.addArc(new RectF(-points[8].x - points[9].x * 2, points[8].y * 2 - points[9].y, points[8].x, points[9].y), 0, 90);
        if (reverse) p.lineTo(points[7].x, points[7].y);
    }

    /**
     * Only switches which prepared pair onDraw uses; no path is rebuilt.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }
}
