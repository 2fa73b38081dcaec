/*
 * Covers the helpers in Utils under Robolectric: dp-to-pixel scaling, the network check through
 * the shadowed ConnectivityManager, the Unix timestamp, and the system bar flags a started
 * MenuActivity carries.
 */
package com.pelrilio.basgec.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelrilio.basgec.android.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpScaleWithTheScreenDensity() {
        // xhdpi has a density of 2, so 150 dp becomes 300 px.
        assertEquals(300f, Utils.getPixelsByDp(RuntimeEnvironment.getApplication(), 150), 0.001f);
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Both the detailed state and the plain state follow connected, so the entry is
        // consistently up or down.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkIsAvailableThroughTheActiveNetworkOrWifiOrMobile() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected.
        assertTrue(Utils.isNetworkAvailable(app));

        // With no active network, the check falls back to the per-type entries, so a connected
        // wifi is enough even while mobile is down.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertTrue(Utils.isNetworkAvailable(app));

        // With wifi and mobile both down and no active network, the check returns false.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertFalse(Utils.isNetworkAvailable(app));
    }

    @Test
    public void unixTimestampIsInSeconds() {
        // The app's clock is Robolectric's, which ShadowSystem reads.
        assertEquals(ShadowSystem.currentTimeMillis() / 1000L, Utils.getUnixTimestamp());
    }

    @Test
    public void screensHideTheSystemBars() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int flags = menu.getWindow().getDecorView().getSystemUiVisibility();
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only the three hiding bits are compared, so other flags the menu sets don't affect the
        // result.
        assertEquals(hidden, flags & hidden);
    }
}
