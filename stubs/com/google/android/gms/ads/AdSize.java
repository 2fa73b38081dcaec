package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's banner size: the smart banner is 50 dp high on every screen.
 */
public final class AdSize {
    /**
     * Always 50 dp; the real smart banner is 32, 50 or 90 dp by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
