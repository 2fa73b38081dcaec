package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner: an empty view that never loads an ad.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing; the real view fetches and shows an ad for the request.
     */
    public void loadAd(AdRequest request) {
    }

    /** Nothing is loaded, so there is nothing to release. */
    public void destroy() {
    }
}
