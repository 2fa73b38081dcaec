/*
 * Shows the result screen after a game. onCreate reads the game type, score and failure flag from
 * the launching intent, styles the screen for that mode, decides whether the run beat the stored
 * best, and saves any new record to default shared preferences. The same preferences hold two
 * counters that bring up the rate dialog and the share-record dialog on every fifth qualifying
 * visit. The buttons share the score through a chooser, restart the same mode, or return to the
 * menu, and the last two clear the task and finish this activity. A banner ad is built at the end
 * of onCreate and destroyed in onDestroy.
 */
package com.pelrilio.basgec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrilio.basgec.android.util.SystemUiHider;
import com.pelrilio.basgec.android.util.Utils;

public class AfterGameActivity extends Activity implements View.OnClickListener {
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = 6;

    /**
     * Copied from the intent extras in onCreate and read again later by restart and sharing;
     * failed may also be forced true for a short classic run.
     */
    private int gameType;
    private double score;
    private boolean failed;
	/**
	 * Created only when all three extras are present, so it stays null when onCreate falls back to
	 * the menu; onDestroy checks for that.
	 */
	private AdView adView;
    private View rootView;
    private LinearLayout adContainer;

    /**
     * The instance of the {@link SystemUiHider} for this activity.
     */
    private SystemUiHider mSystemUiHider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_game);
        Log.d("dev", "hi");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rootView = findViewById(R.id.after_game_root);
        // Keeps a drawing cache of the whole screen, which getScreenShot returns as a bitmap.
        rootView.setDrawingCacheEnabled(true);
        adContainer = (LinearLayout) findViewById(R.id.after_game_ad_container);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Utils.hideSystemUI(getWindow());

    // All three extras are required. If any is missing, the else branch shows an error toast and
    // leaves for the menu, so nothing below runs.
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(getString(R.string.GAME_TYPE))
        && getIntent().getExtras().containsKey(getString(R.string.SCORE))
        && getIntent().getExtras().containsKey(getString(R.string.FAILED))) {

        gameType = getIntent().getExtras().getInt(getString(R.string.GAME_TYPE));
        score = getIntent().getExtras().getDouble(getString(R.string.SCORE));
        failed = getIntent().getExtras().getBoolean(getString(R.string.FAILED));

        TextView gameModeDisplay = (TextView) findViewById(R.id.game_mode_display);
        TextView currentScoreDisplay = (TextView) findViewById(R.id.score_display);
        TextView bestScoreDisplay = (TextView) findViewById(R.id.best_score_display);

        String gameTitle;
        int gameBackgroundColor;

        // default sits just above the arcade case, so any unknown type falls through and is titled
        // and colored as arcade.
        switch (gameType) {
            default:
            case GameActivity.TYPE_ARCADE:
                gameTitle = getString(R.string.menu_arcade_title);
                gameBackgroundColor = getResources().getColor(R.color.menu_arcade);
                break;
            case GameActivity.TYPE_CLASSIC:
                gameTitle = getString(R.string.menu_classic_title);
                gameBackgroundColor = getResources().getColor(R.color.menu_classic);
                break;
            case GameActivity.TYPE_ZEN:
                gameTitle = getString(R.string.menu_zen_title);
                gameBackgroundColor = getResources().getColor(R.color.menu_zen);
                break;
        }

        gameModeDisplay.setText(Html.fromHtml("<u>" + gameTitle + "</u>"));
        rootView.setBackgroundColor(gameBackgroundColor);
        adContainer.setBackgroundColor(gameBackgroundColor);

        // A classic run counts as failed when the game says so or when its score is below 4. For
        // example, 3.5 shows the failed text and is then treated as a failure for record keeping
        // and for the share button.
        if (gameType == GameActivity.TYPE_CLASSIC && (failed || score < 4)) {
            failed = true;
            currentScoreDisplay.setText(getString(R.string.failed));
        } else {
            // Classic shows the score as a decimal, while other modes truncate it to an int, so
            // 42.9 shows as 42.
            if (gameType == GameActivity.TYPE_CLASSIC) {
                currentScoreDisplay.setText(Double.toString(score));
            } else {
                currentScoreDisplay.setText(Integer.toString((int) score));
            }
        }

        if (gameType == GameActivity.TYPE_CLASSIC) {
            // -1 marks that no classic best has been stored yet.
            double bestScore = prefs.getFloat(getString(R.string.HIGH_CLASSIC), -1f);
            // in classic mode a lower score is better
            if (bestScore != -1 && !(score <= bestScore) || failed) {
                // A failed run with no stored best leaves the best-score text as the layout
                // defines it.
                if (bestScore != -1) {
                    bestScoreDisplay.setText(String.format(getString(R.string.best_double), bestScore));
                }
            } else {
                bestScoreDisplay.setText(getString(R.string.new_record));
                // Stored as a float, so the double score is narrowed before saving.
                prefs.edit().putFloat(getString(R.string.HIGH_CLASSIC), (float) score).commit();
                displayHighScorePopup(prefs);
            }
        } else {
            int bestScore;
            if (gameType == GameActivity.TYPE_ZEN) {
                // A missing record reads as 0, so any first non-negative score counts as a new
                // record.
                bestScore = prefs.getInt(getString(R.string.HIGH_ZEN), 0);
            } else {
                bestScore = prefs.getInt(getString(R.string.HIGH_ARCADE), 0);
            }

            // For arcade and zen a tie with the best also counts as a new record. The score is
            // truncated when saved, so 17.8 is stored as 17.
            if (score >= bestScore && gameType != GameActivity.TYPE_CLASSIC || (gameType == GameActivity.TYPE_CLASSIC && !failed)) {
                bestScoreDisplay.setText(getString(R.string.new_record));
                if (gameType == GameActivity.TYPE_ZEN) {
                    prefs.edit().putInt(getString(R.string.HIGH_ZEN), (int) score).commit();
                } else {
                    prefs.edit().putInt(getString(R.string.HIGH_ARCADE), (int) score).commit();
                }
                displayHighScorePopup(prefs);
            } else {
                bestScoreDisplay.setText(String.format(getString(R.string.best_int), bestScore));
            }
        }

        View shareButton = findViewById(R.id.button_share);
        View restartButton = findViewById(R.id.button_restart);
        View mainMenuButton = findViewById(R.id.button_main_menu);

        shareButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        mainMenuButton.setOnClickListener(this);

        // Sharing is hidden only for failed runs whose type is neither arcade nor zen, which
        // covers classic; failed arcade or zen runs keep the button.
        if (failed) {
            if (gameType != GameActivity.TYPE_ARCADE && gameType != GameActivity.TYPE_ZEN) {
                View shareButtonContainer = findViewById(R.id.share_button_container);
                shareButtonContainer.setVisibility(View.GONE);
            }
        }

        FlurryAgent.logEvent("GameFinish");
        // Called on every game finished with valid extras, so the rate counter advances each time.
        displayRatePopup(prefs);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.ADMOB_BANNER));

        // The container gets the smart banner height before the ad is added, so its space is
        // reserved before the ad loads. The cast needs the container's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        containerLayoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        adContainer.setLayoutParams(containerLayoutParams);

        adContainer.addView(adView);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers one device as a test device, so requests from it receive test ads.
        adRequestBuilder.addTestDevice("577A5AD6829D59B9F64583FD66B4372D");
        adView.loadAd(adRequestBuilder.build());

    } else {
        // Reached when extras are missing; openMenu then finishes this activity right away.
        Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        openMenu();
    }
}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the system UI hiding from onCreate on every return to the foreground.
        Utils.hideSystemUI(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is one analytics session.
        FlurryAgent.onStartSession(this, getString(R.string.FLURRY_KEY));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // adView is null when onCreate left early for missing extras.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_share:
                shareScore();
                break;
            case R.id.button_restart:
                // Restarts with the same type read from the extras.
                openGame(gameType);
                break;
            case R.id.button_main_menu:
                openMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the menu instead of returning to the finished game.
        openMenu();
    }

    public void openMenu() {
        Intent menuIntent = new Intent(this, MenuActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, so back from the
        // menu cannot return here or to the game.
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(menuIntent);
        // Must follow startActivity so the fade animations apply to this switch.
        overridePendingTransition(R.anim.activity_fadeout, R.anim.activity_fadein);
        finish();
    }

    public void openGame(int gameType) {
        Intent mIntent = new Intent(this, GameActivity.class);
        // Passes only the game type, under the same key this screen reads it from.
        mIntent.putExtra(getString(R.string.GAME_TYPE), gameType);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        overridePendingTransition(R.anim.activity_fadeout, R.anim.activity_fadein);
        finish();
    }

    private void shareScore() {
        FlurryAgent.logEvent("ShareOnFinish");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareStringByGameType());
        shareIntent.setType("text/plain");
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score_title)));
    }

    private Bitmap getScreenShot() {
        return rootView.getDrawingCache();
    }

    public void displayInterstitial() {
    }

    public void displayRatePopup(final SharedPreferences prefs) {
        // Stored between visits. It cycles from 0 to 4 because it is reduced modulo 5 before
        // saving.
        int rateDialogCounter = prefs.getInt(getString(R.string.RATE_DIALOG_COUNTER), 0);
        boolean rateDialogShowNever = prefs.getBoolean(getString(R.string.RATE_DIALOG_SHOW_NEVER), false);
        ++rateDialogCounter;

        // Shows the dialog when the counter reaches 5, that is on every fifth finished game,
        // unless never was chosen. For example, a stored 4 becomes 5, the dialog shows, and 0 is
        // saved.
        if (rateDialogCounter == 5 && !rateDialogShowNever) {
            AlertDialog.Builder rateDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            rateDialog.setTitle(getString(R.string.rate_dialog_title))
                    .setNegativeButton(getString(R.string.rate_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only this button sets the never flag. The counter keeps cycling
                            // afterwards, but the check above suppresses the dialog.
                            prefs.edit().putBoolean(getString(R.string.RATE_DIALOG_SHOW_NEVER), true).commit();
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(getString(R.string.rate_neutral), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.rate_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            FlurryAgent.logEvent("RateApp");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(getString(R.string.play_store_url)));
                            startActivity(intent);
                        }
                    }).create().show();
        }
        // Wraps 5 back to 0, so the next dialog comes five games later.
        rateDialogCounter %= 5;
        prefs.edit().putInt(getString(R.string.RATE_DIALOG_COUNTER), rateDialogCounter).commit();
    }

    private void displayHighScorePopup(final SharedPreferences prefs) {
        // Counts only new records, since it is called just from the new-record branches of
        // onCreate. Every fifth record offers sharing, and there is no option to turn this off.
        int shareDialogCounter = prefs.getInt(getString(R.string.SHARE_DIALOG_COUNTER), 0);
        ++shareDialogCounter;

        if (shareDialogCounter == 5) {
            AlertDialog.Builder shareDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            shareDialog.setTitle(getString(R.string.new_record))
                    .setMessage(getString(R.string.high_score_share_dialog_body))
                    .setNegativeButton(getString(R.string.high_score_share_dialog_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.high_score_share_dialog_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Opens the same share chooser as the share button.
                            shareScore();
                        }
                    }).create().show();
        }

        shareDialogCounter %= 5;
        prefs.edit().putInt(getString(R.string.SHARE_DIALOG_COUNTER), shareDialogCounter).commit();
    }

    private String getShareStringByGameType() {
        String[] shareStringList;
        String shareScore;
        switch (gameType) {
            default:
            case GameActivity.TYPE_ARCADE:
                shareStringList = getResources().getStringArray(R.array.share_texts_arcade);
                // Arcade and zen share the truncated int, and classic shares the full decimal,
                // matching what the screen shows.
                shareScore = Integer.toString((int) score);
                break;
            case GameActivity.TYPE_CLASSIC:
                shareStringList = getResources().getStringArray(R.array.share_texts_classic);
                shareScore = Double.toString(score);
                break;
            case GameActivity.TYPE_ZEN:
                shareStringList = getResources().getStringArray(R.array.share_texts_zen);
                shareScore = Integer.toString((int) score);
                break;
        }
        // Math.random is in [0,1), so scaling by the array length and truncating gives an index
        // from 0 to length-1. For example, 4 texts and 0.73 give 2.92, which is index 2. The array
        // must not be empty.
        double shareStringRandom = Math.random();
        shareStringRandom *= shareStringList.length;
        // Each text is a format string that receives the score string first and the store link
        // second.
        return String.format(shareStringList[(int) shareStringRandom], shareScore, getString(R.string.play_store_url));
    }

}
