/*
 * Holds a segment's two end points and draws it; GameView scrolls lines by changing their y
 * values.
 */
package com.pelrilio.basgec.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Line {
	public Point leftHand;
	public Point rightHand;
	
	public void draw(Canvas c, Paint p) {
		c.drawLine(leftHand.x, leftHand.y, rightHand.x, rightHand.y, p);
	}
}
