/*
 * Plays the three game modes under Robolectric by tapping the centres of GameView boxes and moving
 * the main looper's clock forward, then checks the label, the view's fields and the result intent.
 * The helpers share the controller, activity and view that start sets, so start must run first in
 * each test. Time moves only when idle is called, so timers, scrolling and the start of the result
 * screen happen at fixed points. result reads the next start from the application's queue.
 */
package com.pelrilio.basgec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameView view;

    /**
     * Idles once after setup so anything the activity posted while starting has run before the
     * view is looked up.
     */
    private void start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("GAME_TYPE", type);
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        idle(0);
        view = (GameView) game.findViewById(R.id.game_view);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A tap is a down followed by an up at the same point and time.
     */
    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The lowest checked box not yet tapped. */
    private Box nextChecked() {
        // Skips any checked box whose touchCount or touched flag shows a hit, so repeated calls
        // move on after each tap. Returns null once no such box is left.
        for (Box box : view.boxes) {
            if (box.checked && box.touchCount == 0 && !box.touched) {
                return box;
            }
        }
        return null;
    }

    private void tapBox(Box box) {
        // Aims at the centre so the tap lands inside the box whatever its size.
        tap(box.topLeft.x + box.width / 2, box.topLeft.y + box.height / 2);
    }

    private Intent result() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void classicWinsAtTheFiftiethRowOnce() {
        start(GameActivity.TYPE_CLASSIC);
        // last ends up as the time of the final tap, so last minus first approximates the winning
        // time checked below.
        long first = SystemClock.uptimeMillis();
        long last = first;
        TextView label = (TextView) game.findViewById(R.id.score_label);
        double shown = 0;
        for (int row = 0; row < GameActivity.CLASSIC_MAX_SCORE; row++) {
            last = SystemClock.uptimeMillis();
            Box box = nextChecked();
            int y = box.topLeft.y;
            tapBox(box);
            idle(500);
            // The first and last rows are left out of the one-boxHeight shift and rising-label
            // checks.
            if (row > 0 && row < GameActivity.CLASSIC_MAX_SCORE - 1) {
                assertEquals(view.boxHeight, box.topLeft.y - y);
                assertTrue(Double.parseDouble(label.getText().toString()) > shown);
                shown = Double.parseDouble(label.getText().toString());
            }
        }
        // The win stops the timer.
        String won = label.getText().toString();
        idle(1000);
        assertEquals(won, label.getText().toString());
        Intent intent = result();
        assertEquals(AfterGameActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("FAILED", true));
        // The score is the label's last refresh before the win.
        assertEquals((last - first) / 1000.0, intent.getDoubleExtra("SCORE", 0), 0.05);
        // Pausing after the win must not start a second result.
        controller.pause();
        assertNull(result());
    }

    @Test
    public void zenCountsTapsForThirtySeconds() {
        start(GameActivity.TYPE_ZEN);
        for (int i = 0; i < 3; i++) {
            tapBox(nextChecked());
            idle(200);
        }
        // With the 0.6 s already spent on taps, this leaves about 1.4 s on the clock, so the label
        // reads between 0 and 2 and no result has started.
        idle(GameActivity.ZEN_DURATION * 1000 - 2000);
        assertNull(result());
        TextView label = (TextView) game.findViewById(R.id.score_label);
        double left = Double.parseDouble(label.getText().toString());
        assertTrue(left > 0 && left < 2);
        // Another 2.5 s passes the end. The score is the three taps, not a time.
        idle(2500);
        Intent intent = result();
        assertEquals(AfterGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3.0, intent.getDoubleExtra("SCORE", 0), 0);
        assertFalse(intent.getBooleanExtra("FAILED", true));
    }

    @Test
    public void arcadeScrollsFasterUntilATileIsMissed() {
        start(GameActivity.TYPE_ARCADE);
        // moveY is the scroll step, and ten hits must raise it.
        double startSpeed = view.moveY;
        for (int i = 0; i < 10; i++) {
            Box box = nextChecked();
            // Boxes can sit above the top edge, so ticks pass until the box's top is at or below 0
            // before it is tapped.
            while (box.topLeft.y < 0) {
                idle(GameActivity.TICK_INTERVAL);
            }
            tapBox(box);
        }
        TextView label = (TextView) game.findViewById(R.id.score_label);
        assertEquals("10", label.getText().toString());
        assertTrue(view.moveY > startSpeed);
        assertNull(result());

        // Five seconds without taps leaves a checked box unhit. The game marks it as failedBox and
        // still reports the ten points, with FAILED set.
        idle(5000);
        assertTrue(view.failedBox.invalid);
        assertTrue(view.failedBox.topLeft.y <= view.failedBox.height);
        Intent intent = result();
        assertEquals(AfterGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10.0, intent.getDoubleExtra("SCORE", 0), 0);
        assertTrue(intent.getBooleanExtra("FAILED", false));
    }

    /** Taps a tile of the next row that is not the checked one. */
    private void tapWrongTile() {
        // The wrong tile is one in the same row as the next checked box, matched by equal
        // topLeft.y.
        Box checked = nextChecked();
        for (Box box : view.boxes) {
            if (box.topLeft.y == checked.topLeft.y && !box.checked) {
                tapBox(box);
                return;
            }
        }
    }

    @Test
    public void wrongTileEndsClassicAsFailed() {
        start(GameActivity.TYPE_CLASSIC);
        // One correct tap first, then a wrong tile: classic ends as failed and the tapped tile is
        // marked invalid.
        tapBox(nextChecked());
        idle(200);
        tapWrongTile();
        idle(2000);
        assertTrue(view.failedBox.invalid);
        Intent intent = result();
        assertEquals(AfterGameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("FAILED", false));
    }

    @Test
    public void interstitialCounterAlternatesAndResultAlwaysOpens() {
        // Three games in one test share the preferences, so the counter goes 1, 0, 1. The result
        // screen opens after each game whatever the counter is.
        for (int expected : new int[] {1, 0, 1}) {
            start(GameActivity.TYPE_ARCADE);
            tapWrongTile();
            idle(2000);
            assertEquals(expected, prefs.getInt("INTERSTIAL_DISPLAY_COUNTER", -1));
            assertEquals(AfterGameActivity.class.getName(), result().getComponent().getClassName());
        }
    }

    @Test
    public void chosenColourPackageReplacesTheModeProfile() {
        // Each pair is the stored value and the profile expected. 3 and 6 are used as chosen,
        // while 0 gives the classic mode's own profile, expected to match profile 6.
        String[][] cases = {{"3", "3"}, {"0", "6"}, {"6", "6"}};
        for (String[] c : cases) {
            prefs.edit().putString("pref_color_package", c[0]).commit();
            start(GameActivity.TYPE_CLASSIC);
            assertEquals(new ColorProfile(Integer.parseInt(c[1])).checkedColor,
                    view.colorProfile.checkedColor);
        }
    }
}
