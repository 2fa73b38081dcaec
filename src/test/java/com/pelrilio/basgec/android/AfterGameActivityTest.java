/*
 * Drives the after-game result screen under Robolectric by starting it with GAME_TYPE, SCORE and
 * FAILED extras, then reading its views, the intents it starts and the default shared preferences
 * where it keeps records and counters. Preferences written by one show call stay for the later
 * calls in the same test, so later assertions depend on what earlier screens stored. Robolectric
 * clears them between tests. The rate and share dialogs are counted across screens, so loops build
 * several screens only to advance those counts. click is also used by the settings test.
 */
package com.pelrilio.basgec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AfterGameActivityTest {
    /**
     * The same store the screen reads and writes, so tests can seed records and flags before show
     * and check them after.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup runs the whole start-up sequence through to visible, so the score is already recorded
     * and any dialog is already showing when this returns.
     */
    private AfterGameActivity show(int type, double score, boolean failed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterGameActivity.class);
        intent.putExtra("GAME_TYPE", type);
        intent.putExtra("SCORE", score);
        intent.putExtra("FAILED", failed);
        return Robolectric.buildActivity(AfterGameActivity.class, intent).setup().get();
    }

    private static String text(AfterGameActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent from the activity's queue, so two calls read two different
     * starts.
     */
    private static String startedClass(AfterGameActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Idles the main looper after the click so the dialog's button handler, and anything it posts,
     * has run before the caller asserts.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void classicResultSharesRestartsAndLeaves() {
        // With no stored HIGH_CLASSIC, 12.5 seconds becomes the record and is saved as a float.
        AfterGameActivity screen = show(GameActivity.TYPE_CLASSIC, 12.5, false);
        assertEquals("Classic", text(screen, R.id.game_mode_display));
        assertEquals(screen.getResources().getColor(R.color.menu_classic),
                ((ColorDrawable) screen.findViewById(R.id.after_game_root).getBackground()).getColor());
        assertEquals("12.5", text(screen, R.id.score_display));
        assertEquals("New record!", text(screen, R.id.best_score_display));
        assertEquals(12.5f, prefs.getFloat("HIGH_CLASSIC", -1f), 0);

        // Sharing wraps an ACTION_SEND intent in a chooser; the text must carry both the score and
        // the store link.
        screen.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("12.5") && shared.contains(screen.getString(R.string.play_store_url)));

        // Restart returns to GameActivity in the same mode. The extra is read with -1 as default
        // so that a missing extra fails.
        screen.findViewById(R.id.button_restart).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(GameActivity.TYPE_CLASSIC, restart.getIntExtra("GAME_TYPE", -1));

        // The main menu button and back both lead to the menu, including after a failed arcade
        // game.
        screen = show(GameActivity.TYPE_ZEN, 3, false);
        screen.findViewById(R.id.button_main_menu).performClick();
        assertEquals(MenuActivity.class.getName(), startedClass(screen));
        screen = show(GameActivity.TYPE_ARCADE, 3, true);
        screen.onBackPressed();
        assertEquals(MenuActivity.class.getName(), startedClass(screen));
    }

    @Test
    public void missingExtrasToastAndOpenTheMenu() {
        // Without extras the screen shows the unknown_error toast, opens the menu and finishes
        // itself.
        AfterGameActivity screen = Robolectric.buildActivity(AfterGameActivity.class).setup().get();
        assertEquals(screen.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), startedClass(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void classicKeepsTheLowestTimeAndFailsShortOrFailedRuns() {
        // Classic is timed, so lower is better: 20.25 is stored, 30.5 shows Best with three
        // decimals, and 15.0 replaces the record.
        show(GameActivity.TYPE_CLASSIC, 20.25, false);
        AfterGameActivity slower = show(GameActivity.TYPE_CLASSIC, 30.5, false);
        assertEquals(String.format("Best: %.3f", 20.25), text(slower, R.id.best_score_display));
        AfterGameActivity faster = show(GameActivity.TYPE_CLASSIC, 15.0, false);
        assertEquals("New record!", text(faster, R.id.best_score_display));
        assertEquals(15.0f, prefs.getFloat("HIGH_CLASSIC", -1f), 0);

        // A run with FAILED set and a 3.5 second run with FAILED false both read Failed and hide
        // sharing. Neither touches the stored 15.0.
        for (AfterGameActivity failed : new AfterGameActivity[] {
                show(GameActivity.TYPE_CLASSIC, 10.0, true), show(GameActivity.TYPE_CLASSIC, 3.5, false)}) {
            assertEquals("Failed", text(failed, R.id.score_display));
            assertEquals(View.GONE, failed.findViewById(R.id.share_button_container).getVisibility());
        }
        assertEquals(15.0f, prefs.getFloat("HIGH_CLASSIC", -1f), 0);

        // After the record is removed, a 2.0 second run leaves the best line empty, unlike the
        // 12.5 run in the first test, which showed New record!.
        prefs.edit().remove("HIGH_CLASSIC").commit();
        assertEquals("", text(show(GameActivity.TYPE_CLASSIC, 2.0, false), R.id.best_score_display));
    }

    @Test
    public void zenAndArcadeKeepTheHighestScore() {
        // Zen and arcade store counts as ints, and higher is better: 25 under 40 shows Best: 40,
        // and 41 becomes the record.
        prefs.edit().putInt("HIGH_ZEN", 40).commit();
        AfterGameActivity lower = show(GameActivity.TYPE_ZEN, 25, false);
        assertEquals("25", text(lower, R.id.score_display));
        assertEquals("Best: 40", text(lower, R.id.best_score_display));
        assertEquals("New record!", text(show(GameActivity.TYPE_ZEN, 41, false), R.id.best_score_display));
        assertEquals(41, prefs.getInt("HIGH_ZEN", 0));

        // Arcade always ends with FAILED, yet 12 is shown and can be shared. It is also saved
        // under its own key without changing the zen record.
        AfterGameActivity arcade = show(GameActivity.TYPE_ARCADE, 12, true);
        assertEquals("Arcade", text(arcade, R.id.game_mode_display));
        assertEquals("12", text(arcade, R.id.score_display));
        assertEquals(View.VISIBLE, arcade.findViewById(R.id.share_button_container).getVisibility());
        assertEquals(12, prefs.getInt("HIGH_ARCADE", 0));
        assertEquals(41, prefs.getInt("HIGH_ZEN", 0));
    }

    @Test
    public void rateDialogOnEveryFifthGameUntilNever() {
        // A zen record of 100 keeps each score of 1 from being a record, so no share dialog mixes
        // into the rate counting.
        prefs.edit().putInt("HIGH_ZEN", 100).commit();
        // Four finished games show no dialog. The fifth shows the rate dialog, whose positive
        // button opens the store link with ACTION_VIEW.
        for (int game = 1; game <= 4; game++) {
            show(GameActivity.TYPE_ZEN, 1, false);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AfterGameActivity fifth = show(GameActivity.TYPE_ZEN, 1, false);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        click(rate, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(fifth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(fifth.getString(R.string.play_store_url), store.getDataString());

        // Five more games bring the dialog back. Its negative button sets RATE_DIALOG_SHOW_NEVER,
        // and with that flag set, five further games show nothing.
        for (int game = 1; game <= 5; game++) {
            show(GameActivity.TYPE_ZEN, 1, false);
        }
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("RATE_DIALOG_SHOW_NEVER", false));
        // Forgets the dialogs shown so far, so the null check below can only see a dialog from the
        // next five games.
        ShadowAlertDialog.reset();
        for (int game = 1; game <= 5; game++) {
            show(GameActivity.TYPE_ZEN, 1, false);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareDialogOnEveryFifthRecord() {
        // Turns the rate dialog off so that the share dialog is the only one left to count.
        prefs.edit().putBoolean("RATE_DIALOG_SHOW_NEVER", true).commit();
        // Each score from 1 to 4 beats the one before, so each is a new arcade record, and the
        // game scoring 5 is the fifth record and brings up the share dialog.
        for (int record = 1; record <= 4; record++) {
            show(GameActivity.TYPE_ARCADE, record, true);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AfterGameActivity fifth = show(GameActivity.TYPE_ARCADE, 5, true);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fifth.getString(R.string.high_score_share_dialog_body),
                shadowOf(share).getMessage().toString());
        // Accepting opens the share chooser and closes the dialog.
        click(share, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fifth).getNextStartedActivity().getAction());
        assertFalse(share.isShowing());
    }
}
