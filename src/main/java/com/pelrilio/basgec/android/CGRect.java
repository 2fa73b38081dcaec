package com.pelrilio.basgec.android;

import android.graphics.Rect;

/**
 * Rectangle kept as its top left corner and its size, handed to the canvas as an
 * android.graphics.Rect.
 */
public class CGRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public CGRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Android's Rect takes right and bottom edges, so x 10 with width 5 gives right 15.
     */
    public Rect toRect() {
        return new Rect(x, y, x + width, y + height);
    }
}
