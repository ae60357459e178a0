/*
 * Draws the outline with a stroke paint built once in the constructor, so the given width and
 * opaque white set how the outline looks.
 */
package com.pelvivio.fnd.mobile.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * ShapeDrawable that draws only the shape's outline with a stroke paint.
 */
public class ShapeBorderDrawable extends ShapeDrawable {

    private float width;

    Paint fillpaint;
    Paint strokepaint;

    public ShapeBorderDrawable(Shape shape, float width) {
        super(shape);
        this.width = width;

        fillpaint = getPaint();
        // Copying the drawable's paint keeps its settings before the stroke style, width and
        // colour override them.
        strokepaint = new Paint(fillpaint);

        strokepaint.setAntiAlias(true);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setStrokeWidth(width);
        strokepaint.setARGB(255, 255, 255, 255); // basic white stroke colour

    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The paint argument is ignored; every draw uses strokepaint.
        shape.draw(canvas, strokepaint);
    }

    public void setFillColour(int colour) {
        fillpaint.setColor(colour);
    }
}
