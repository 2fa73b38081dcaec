/*
 * Picks one of eight fixed palettes, chosen by a screen type from 0 to 7, which Box uses to color
 * tiles by state. Every channel set here uses alpha 255, so each color is opaque. Any other type
 * matches no case and leaves every field at 0.
 */
package com.pelrilio.basgec.android;

import android.graphics.Color;

public class ColorProfile {
    /**
     * Used by Box for checked tiles when no higher-priority state applies.
     */
    public int checkedColor;
    public int normalColor;
    /**
     * Used by Box while a touch count is running; touchedColor takes over once the count finishes.
     */
    public int touchingColor;
    public int touchedColor;
    /**
     * Used by Box for invalid tiles, ahead of every other state.
     */
    public int invalidColor;
    /**
     * Has the same value in all eight palettes, as does finishScreenColor.
     */
    public int lineColor;
    public int finishScreenColor;

    public ColorProfile(int screenType) {
        super();

        // Most palettes share the same grays for touched and touching; only types 2 and 7 define
        // their own.
        switch (screenType) {
            case 0:
                checkedColor = Color.argb(255, 196, 196, 18);
                normalColor = Color.argb(255, 255, 255, 255);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 128, 0, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 1:
                checkedColor = Color.argb(255, 0, 0, 0);
                normalColor = Color.argb(255, 255, 255, 255);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 255, 0, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            // Types 2, 3 and 4 are the only palettes whose normal color is not white.
            case 2:
                checkedColor = Color.argb(255, 0, 70, 132);
                normalColor = Color.argb(255, 255, 239, 3);
                touchedColor = Color.argb(255, 94, 94, 94);
                touchingColor = Color.argb(255, 0, 47, 89);
                invalidColor = Color.argb(255, 227, 0, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 3:
                checkedColor = Color.argb(255, 165, 1, 28);
                normalColor = Color.argb(255, 252, 181, 20);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 0, 47, 89);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 4:
                checkedColor = Color.argb(255, 122, 0, 0);
                normalColor = Color.argb(255, 173, 216, 230);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 255, 225, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 5:
                checkedColor = Color.argb(255, 255, 21, 99);
                normalColor = Color.argb(255, 255, 255, 255);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 255, 0, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 6:
                checkedColor = Color.argb(255, 237, 146, 72);
                normalColor = Color.argb(255, 255, 255, 255);
                touchedColor = Color.argb(255, 183, 183, 183);
                touchingColor = Color.argb(255, 83, 83, 83);
                invalidColor = Color.argb(255, 128, 0, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
            case 7:
                checkedColor = Color.argb(255, 193, 39, 45);
                normalColor = Color.argb(255, 255, 255, 255);
                touchedColor = Color.argb(255, 211, 211, 211);
                touchingColor = Color.argb(255, 122, 23, 27);
                invalidColor = Color.argb(255, 25, 25, 0);
                lineColor = Color.argb(255, 42, 42, 42);
                finishScreenColor = Color.argb(255, 157, 157, 157);
                break;
        }
    }
}
