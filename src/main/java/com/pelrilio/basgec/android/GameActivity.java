/*
 * Runs one round of the tapping game full-screen in one of three modes and passes its result to
 * AfterGameActivity. onCreate reads the mode from the intent extras, picks a color profile, wires
 * the GameView with this activity as its GameStatusListener, and starts loading an interstitial
 * ad. GameView then drives the activity through callbacks. The first correct tap starts either the
 * arcade tick loop or the timer label loop. In classic and zen, each press starts a roll-forward
 * animation, and a miss starts a rollback animation. A win, a finished rollback or zen time
 * running out leads to switchToAfterActivityWithAds, which may show the ad first and then opens
 * AfterGameActivity with the mode, score and failure flag.
 */
package com.pelrilio.basgec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrilio.basgec.android.util.Utils;

/**
 * Full-screen activity that runs a single game and hands the result over to
 * the AfterGame activity.
 */
public class GameActivity extends Activity implements GameStatusListener {
	/**
	 * Delays in milliseconds for Handler.postDelayed. Frames of the tick, rollback and
	 * roll-forward loops use TICK_INTERVAL, and timer label refreshes use DISPLAY_TIMER_INTERVAL.
	 */
	public static final int TICK_INTERVAL = 10;
	public static final int DISPLAY_TIMER_INTERVAL = 20;
	private static final int HIDER_FLAGS = 6;

	/**
	 * A classic round is won when the hit count reaches CLASSIC_MAX_SCORE. ZEN_DURATION is the zen
	 * round length in seconds, and onGameStart multiplies it by 1000.
	 */
	public static final int CLASSIC_MAX_SCORE = 50;
	public static final int ZEN_DURATION = 30;

	/**
	 * Values read from the GAME_TYPE intent extra; GameView compares against these same constants.
	 * A missing extra selects TYPE_ARCADE.
	 */
	public static final int TYPE_CLASSIC = 0;
	public static final int TYPE_ZEN = 1;
	public static final int TYPE_ARCADE = 2;
	private int gameType;

	private TextView scoreLabel;

	/**
	 * Last shown time in seconds: elapsed time in classic, remaining time in zen. Only classic
	 * sends it as the score.
	 */
	private double scoreSeconds;
	/**
	 * Wall-clock milliseconds set in onGameStart; endTime is the zen deadline.
	 */
	private long startTime;
	private long endTime;
	private long maxTime;

	private Handler displayHandler;

	private ProgressBar progressBar;

	private GameView gameView;
	private Handler tickHandler;
	/**
	 * Arcade frame loop: it advances and redraws every TICK_INTERVAL and stops re-posting once the
	 * game is paused or ended, so setting those flags halts scrolling without removing callbacks.
	 */
	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			gameView.updateBoxes();
			gameView.updateLines();

			gameView.invalidate();

			if (gameView.gameStarted && !gameView.gamePaused
					&& !gameView.gameEnded) {
				tickHandler.postDelayed(this, TICK_INTERVAL);
			}
		}
	};

	/**
	 * Set by onGameEnd after a miss and cleared by onGameWon. It stops the timer loop and is sent
	 * to AfterGameActivity.
	 */
	private boolean failed;
	private boolean rollbackFinished;
	private Handler backHandler;
	/**
	 * Scrolls the board backwards after a miss. GameView.rollback eventually calls
	 * onRollbackFinish, which sets rollbackFinished, and that ends the re-posting.
	 */
	private Runnable rollback = new Runnable() {

		@Override
		public void run() {
			if (!rollbackFinished) {
				gameView.rollback();
				gameView.invalidate();

				backHandler.postDelayed(this, TICK_INTERVAL);
			}
		}
	};

	private Handler forwardHandler;
	private boolean rollForwardFinished;
	/**
	 * Posted on each press in classic and zen. It moves the board until updateBoxes reports
	 * onRollForwardFinish; the next run sees the flag, clears it for the following press and
	 * stops.
	 */
	private Runnable rollforward = new Runnable() {
		@Override
		public void run() {
			if (rollForwardFinished) {
				rollForwardFinished = false;
				gameView.manualMoving = false;
			} else {
				gameView.updateBoxes();
				gameView.updateLines();

				gameView.invalidate();

				forwardHandler.postDelayed(this, TICK_INTERVAL);
			}
		}
	};
	/**
	 * Label refresh loop for the timed modes. In classic it counts up and stops re-posting after a
	 * failure; onGameWon removes it. In zen it counts down and ends the round once the time
	 * reaches zero.
	 */
	private Runnable timeUpdate = new Runnable() {
		@Override
		public void run() {
			if (gameType == TYPE_CLASSIC) {
				// Elapsed time, e.g. 12345 ms shows as "12.35".
				long measuredTime = System.currentTimeMillis() - startTime;
				scoreSeconds = measuredTime / 1000.0;
				scoreLabel.setText(String.format("%.2f", scoreSeconds));
				if (!failed) {
					displayHandler.postDelayed(this, DISPLAY_TIMER_INTERVAL);
				}
			} else if (gameType == TYPE_ZEN) {
				// Remaining time; at or below zero the round ends and the label switches to the
				// hit count, which is zen's score.
				long measuredTime = endTime - System.currentTimeMillis();
				if (measuredTime <= 0) {
					gameView.gameEnded = true;
					scoreLabel.setText(Integer.toString(gameView.score));
					waitAndOpenAfterActivity();
				} else {
					scoreSeconds = measuredTime / 1000.0;
					scoreLabel.setText(String.format("%.2f", scoreSeconds));
					if (!failed) {
						displayHandler.postDelayed(this, DISPLAY_TIMER_INTERVAL);
					}
				}
			}

		}
	};

	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		// Keep screen ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Store Views
		gameView = (GameView) findViewById(R.id.game_view);
		scoreLabel = (TextView) findViewById(R.id.score_label);
		progressBar = (ProgressBar) findViewById(R.id.transition_progressbar);

		progressBar.setVisibility(View.GONE);
		rollForwardFinished = false;
		rollbackFinished = false;
		failed = false;

		// Hide Action Bar
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Hide keys
		Utils.hideSystemUI(getWindow());

		// Default per mode: classic 6, zen 0, arcade 7. A stored color package from 1 to 5
		// replaces it below.
		int colorProfileId = 0;

		// Get Game Settings
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(getString(R.string.GAME_TYPE))) {
			gameType = getIntent().getExtras().getInt(
					getString(R.string.GAME_TYPE));
		} else {
			gameType = TYPE_ARCADE;
		}

		String pkg_id = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_color_package", "0");

		// The preference is stored as a string; the default "0" keeps the mode's own profile.
		int packageId = Integer.parseInt(pkg_id);

		switch (gameType) {
		case TYPE_CLASSIC:
			scoreLabel.setText("0.00");
			colorProfileId = 6;
			FlurryAgent.logEvent("ClassicMode");
			break;
		case TYPE_ZEN:
			// Only zen sets maxTime; other modes keep 0, so their endTime equals startTime.
			maxTime = ZEN_DURATION;
			scoreLabel.setText(maxTime + ".00");
			colorProfileId = 0;
			FlurryAgent.logEvent("ZenMode");
			break;
		default:
			colorProfileId = 7;
			FlurryAgent.logEvent("ArcadeMode");
			break;
		}

		// Override the value with the selected color package
		if (packageId > 0 && packageId <= 5) {
			colorProfileId = packageId;
		}

		// Prepare and Set ColorProfile
		ColorProfile profile = new ColorProfile(colorProfileId);
		gameView.setColorProfile(profile);
		gameView.setDelegate(this);

		// Create Handlers
		tickHandler = new Handler();
		backHandler = new Handler();
		forwardHandler = new Handler();
		displayHandler = new Handler();

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ADMOB_INTERSTIAL));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// When the ad was shown, closing it is what moves on to the result screen.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				openAfterActivity();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		Utils.hideSystemUI(getWindow());
	}

	@Override
	public void onPause() {
		// Leaving the screen mid-round ends the round. With no missed box, finishGame calls
		// onRollbackFinish directly, which opens the result screen.
		if (gameView.gameStarted && !gameView.gameEnded) {
			gameView.finishGame();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start analytics
		FlurryAgent.onStartSession(this,
				 getString(R.string.FLURRY_KEY));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Execution has stopped at this point, end the analytics session.
		FlurryAgent.onEndSession(this);
	}

	// GameStatusListener Events
	@Override
	public int getGameType() {
		return gameType;
	}

	@Override
	public void onPrepare() {

	}

	@Override
	public void onGameEnd() {
		// Marking the round failed also stops the timer loop at its next run; the rollback
		// animation then plays before the result screen.
		failed = true;
		backHandler.postDelayed(rollback, TICK_INTERVAL);
	}

	@Override
	public void onGameStart() {
		startTime = System.currentTimeMillis();
		// For zen this gives startTime + 30000 ms.
		endTime = startTime + (maxTime * 1000);
		// Arcade scrolls on its own. Classic and zen scroll only through roll-forward on each
		// press, so they need just the label timer.
		if (gameType == TYPE_ARCADE) {
			tickHandler.postDelayed(tick, TICK_INTERVAL);
		} else if (gameType == TYPE_CLASSIC || gameType == TYPE_ZEN) {
			displayHandler.postDelayed(timeUpdate, DISPLAY_TIMER_INTERVAL);
		}
	}

	@Override
	public void onGameWon() {
		failed = false;
		// The round is over: a later onPause must not finish it a second time, and the timer stops
		// so the time spent on the ad is not added to the score.
		gameView.gameEnded = true;
		displayHandler.removeCallbacks(timeUpdate);
		switchToAfterActivityWithAds();
	}

	@Override
	public void onGamePause() {

	}

	@Override
	public void onGameResume() {

	}

	@Override
	public void onManualPress() {
		forwardHandler.postDelayed(rollforward, TICK_INTERVAL);
	}

	@Override
	public void onBoxHit() {

	}

	@Override
	public void onBoxMiss() {

	}

	@Override
	public void onScoreUpdate(int score) {
		// GameView calls this on every arcade hit, and with 0 from prepare in non-zen modes.
		scoreLabel.setText(Integer.toString(score));
	}

	@Override
	public void onRollbackFinish() {
		// Only the first call opens the result screen; once rollbackFinished and gameEnded are
		// both set, later calls change nothing.
		if (rollbackFinished && gameView.gameEnded) {
			rollbackFinished = true;
			gameView.gameEnded = true;
		} else {
			rollbackFinished = true;
			gameView.gameEnded = true;
			switchToAfterActivityWithAds();
		}
	}

	@Override
	public void onRollForwardFinish() {
		rollForwardFinished = true;
		gameView.manualMoving = false;
	}

	/**
	 * Empty body, so the back key cannot leave the game screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * A counter stored in the default preferences alternates between 0 and 1 and is saved before
	 * leaving. Counter 0 shows the ad if it is loaded and stores 1; counter 1 opens the result
	 * directly and stores 0. So the ad is offered on every other call.
	 */
	public void switchToAfterActivityWithAds() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		int interstial_count = prefs.getInt(
				getString(R.string.INTERSTIAL_DISPLAY_COUNTER), 0);

		if (interstial_count == 0) {
			// The spinner covers the 500 ms before the ad appears. If the ad is not loaded, the
			// result screen opens at once.
			progressBar.setVisibility(View.VISIBLE);
			if (interstitial.isLoaded()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						interstitial.show();
					}
				}, 500);
			} else {
				openAfterActivity();
			}

			interstial_count++;
			interstial_count %= 2;
			prefs.edit()
					.putInt(getString(R.string.INTERSTIAL_DISPLAY_COUNTER),
							interstial_count).commit();
		} else {
			interstial_count++;
			interstial_count %= 2;
			prefs.edit()
					.putInt(getString(R.string.INTERSTIAL_DISPLAY_COUNTER),
							interstial_count).commit();

			openAfterActivity();
		}
	}

	/**
	 * Start AfterGame Activity
	 */
	public void openAfterActivity() {
		Intent backIntent = new Intent(this, AfterGameActivity.class);
		// Clearing the task and then calling finish leaves no game screen behind the result
		// screen.
		backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		backIntent.putExtra(getString(R.string.GAME_TYPE), gameType);
		// Classic sends seconds as its score, and zen and arcade send the hit count; both go as a
		// double extra.
		double scoreToSend = gameType == TYPE_CLASSIC ? scoreSeconds
				: gameView.score;
		backIntent.putExtra(getString(R.string.SCORE), scoreToSend);
		backIntent.putExtra(getString(R.string.FAILED), failed);
		startActivity(backIntent);
		overridePendingTransition(R.anim.activity_fadeout, R.anim.activity_fadein);
		finish();
	}

	/**
	 * Show the interstitial if due, then open AfterGame Activity
	 */
	public void waitAndOpenAfterActivity() {
		switchToAfterActivityWithAds();
	}

}
