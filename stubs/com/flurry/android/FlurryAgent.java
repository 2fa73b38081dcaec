package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics service, which is not served with these calls. It keeps
 * nothing and sends nothing.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    /**
     * Does nothing, unlike Flurry, which starts a session reporting under this key.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
