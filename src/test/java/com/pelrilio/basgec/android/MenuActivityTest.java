/*
 * Checks that the launcher intent opens MenuActivity, that each menu holds an AdView in its banner
 * container, that each game button starts GameActivity with its mode as the GAME_TYPE extra, and
 * that the settings button opens SettingsActivity.
 */
package com.pelrilio.basgec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** The launcher opens the menu; each game button starts its mode and settings opens settings. */
    @Test
    public void launcherMenuOpensEachMode() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry, reused to build each menu as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());

        int[] buttons = {R.id.button_classic, R.id.button_zen, R.id.button_arcade};
        // The button's index is the expected mode number: classic 0, zen 1, arcade 2. It is read
        // with -1 as default so that a missing extra fails.
        for (int type = 0; type < buttons.length; type++) {
            // A fresh menu for each button, since each check pops that menu's next started intent.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
            ViewGroup banner = (ViewGroup) menu.findViewById(R.id.menu_ad_container);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            View button = menu.findViewById(buttons[type]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(type, started.getIntExtra(menu.getString(R.string.GAME_TYPE), -1));
        }

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        menu.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
