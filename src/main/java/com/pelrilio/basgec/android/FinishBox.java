/*
 * Holds a rectangle that draw fills with the caller's paint. width and height must be set before
 * setTopLeft, because setTopLeft builds from them the rect that draw uses.
 */
package com.pelrilio.basgec.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class FinishBox {
    public int height;
    public CGRect rect;
    public Point topLeft;
    public int width;

    public FinishBox() {
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawRect(rect.toRect(), paint);
    }

    public void setTopLeft(Point top) {
        topLeft = top;
        rect = new CGRect(topLeft.x, topLeft.y, width, height);
    }
}
