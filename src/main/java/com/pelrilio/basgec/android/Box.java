/*
 * Holds one tile of a grid four columns wide. setIndex maps a linear index to a pixel position
 * counted up from the bottom of the frame, and draw fills the resulting rect. draw paints only
 * checked or invalid tiles, with a state color from the ColorProfile.
 */
package com.pelrilio.basgec.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Box {
	public int height;
	public int width;
	public int frameHeight;
	public int index;
	public ColorProfile colorProfile;
	public Point topLeft;
	public boolean touched;
	public int touchCount;
	public boolean checked;
	public CGRect rect;
	public boolean invalid;

	public Box(int width, int height, int frameHeight, ColorProfile cp) {
		this.width = width;
		this.height = height;
		this.frameHeight = frameHeight;
		this.colorProfile = cp;
		checked = false;
		touched = false;
		invalid = false;
		touchCount = 0;
	}
	
	public void setIndex(int index) {
		this.index = index;
		// The column is index % 4 and rows stack upward by index / 4. For example, width 100,
		// height 150, frameHeight 900 and index 5 give (100, 600).
		this.topLeft = new Point((index % 4) * width, frameHeight-height-((index / 4) * height));
		this.rect = new CGRect(topLeft.x, topLeft.y, width, height);

	}
	
	public void setTopLeft(Point top) {
		topLeft = top;
		rect = new CGRect(topLeft.x, topLeft.y, width, height);
	}
	
	public void draw(Canvas canvas, Paint paint) {
		if (checked || invalid) {
			int lastColor = paint.getColor();
			if (invalid) {
				paint.setColor(colorProfile.invalidColor);
			} else if (touchCount > 0) {
				paint.setColor(colorProfile.touchingColor);
			} else if (touched) {
				paint.setColor(colorProfile.touchedColor);
			} else if (checked) {
				paint.setColor(colorProfile.checkedColor);
			} else {
				paint.setColor(colorProfile.normalColor);
			}

			canvas.drawRect(rect.toRect(), paint);
			// Restores the caller's color so later drawing with the shared paint is unaffected.
			paint.setColor(lastColor);
			
			// Once a touch starts, touchCount rises by one per drawn frame. After it passes 5 the
			// tile becomes touched and the count resets, so the touching color lasts five draws.
			if (touchCount > 0) touchCount++;

			if (touchCount > 5) {
				touched = true;
				touchCount = 0;
			}
		}
	}

}
