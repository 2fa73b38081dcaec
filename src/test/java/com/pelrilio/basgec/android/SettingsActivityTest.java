/*
 * Drives the settings screen by clicking rows of its preference list and answering the dialogs
 * they open, then checks started intents, toasts and the default shared preferences. The rate and
 * share rows open the store link and a share chooser, and back and home return to the menu.
 * Resetting high scores asks first. A locked colour package opens a dialog whose accept path needs
 * an activity that handles text/plain ACTION_SEND. Preferences and Robolectric's record of the
 * latest dialog carry over between steps within a test, so the order of steps matters.
 */
package com.pelrilio.basgec.android;

import static com.pelrilio.basgec.android.AfterGameActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Idles after setup so that work the activity posted while starting has run before any row is
     * clicked.
     */
    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Clicks the preference's row in the settings list, as a finger would. */
    private static void clickPreference(SettingsActivity settings, String key) {
        // Rows are matched by key through the root adapter, whose positions are the list view's
        // positions. An unknown key clicks nothing, so a misspelt key only shows up as a later
        // failed assertion.
        ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                settings.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Opens the colour package list and picks entry index. */
    private static void chooseColour(SettingsActivity settings, int index) {
        clickPreference(settings, "pref_color_package");
        // The list preference shows its entries in an AlertDialog, and picking a row there is what
        // offers the new value to the preference's change listener.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListPreference colourPreference(SettingsActivity settings) {
        return (ListPreference) settings.findPreference("pref_color_package");
    }

    @Test
    public void rateShareAndBackToTheMenu() {
        SettingsActivity settings = open();
        clickPreference(settings, "key_rate");
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(settings.getString(R.string.play_store_url), rate.getDataString());

        clickPreference(settings, "key_share");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(settings.getString(R.string.play_store_url)));

        settings.onBackPressed();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings = open();
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MenuActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetHighScoresAsksAndRemovesOnlyTheScores() {
        // Seeds all three records plus a colour choice, to show that the reset leaves keys other
        // than scores alone.
        prefs.edit().putFloat("HIGH_CLASSIC", 20f).putInt("HIGH_ZEN", 30).putInt("HIGH_ARCADE", 40)
                .putString("pref_color_package", "0").commit();
        SettingsActivity settings = open();
        clickPreference(settings, "reset_high_scores");
        // Declining keeps the records.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(30, prefs.getInt("HIGH_ZEN", 0));

        clickPreference(settings, "reset_high_scores");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.contains("HIGH_CLASSIC"));
        assertFalse(prefs.contains("HIGH_ZEN"));
        assertFalse(prefs.contains("HIGH_ARCADE"));
        assertEquals("0", prefs.getString("pref_color_package", null));
    }

    @Test
    public void lockedColourPackageIsUnlockedBySharingOnTwitter() throws Exception {
        SettingsActivity settings = open();
        // Entry 3 starts locked: the choice is refused, the value stays 0 and the tweet dialog
        // opens instead.
        chooseColour(settings, 3);
        assertEquals("0", colourPreference(settings).getValue());
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.tweet_dialog_title), shadowOf(unlock).getTitle().toString());
        // With no app able to take the share, accepting only shows the please_install_twitter
        // toast and starts nothing.
        click(unlock, AlertDialog.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.please_install_twitter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Registers an activity with a text/plain ACTION_SEND filter so the package manager can
        // resolve the share to it.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(twitter, filter);

        chooseColour(settings, 3);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent tweet = shadowOf(settings).getNextStartedActivity();
        assertEquals(twitter, tweet.getComponent());
        // Passing RESULT_OK back for the share is what unlocks: entry 3 joins
        // unlocked_packages_str as 0|3, becomes the chosen package and shows its name as the
        // summary.
        shadowOf(settings).receiveResult(tweet, Activity.RESULT_OK, null);
        assertEquals("0|3", prefs.getString("unlocked_packages_str", null));
        assertEquals("3", prefs.getString("pref_color_package", null));
        assertEquals(settings.getResources().getStringArray(R.array.colors_str)[3],
                colourPreference(settings).getSummary().toString());

        // A fresh screen reads the stored unlock: 0 and the unlocked 3 are accepted, while 5,
        // still locked, is refused and brings the dialog back.
        ShadowAlertDialog.reset();
        settings = open();
        chooseColour(settings, 0);
        assertEquals("0", prefs.getString("pref_color_package", null));
        chooseColour(settings, 3);
        assertEquals("3", prefs.getString("pref_color_package", null));
        chooseColour(settings, 5);
        assertEquals("3", prefs.getString("pref_color_package", null));
        assertEquals(settings.getString(R.string.tweet_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
