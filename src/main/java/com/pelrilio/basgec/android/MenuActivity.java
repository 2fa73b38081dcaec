/*
 * Runs the full-screen main menu. onCreate inflates the layout, hides the action bar and system
 * UI, routes the four menu buttons to onClick, and docks a smart banner ad in its container.
 * onClick maps each button id either to openGame with a game type or to openSettings, and both
 * close this menu after launching. The analytics session is open from onStart until onStop.
 * onResume hides the system UI again whenever the menu returns to the foreground.
 */
package com.pelrilio.basgec.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrilio.basgec.android.util.SystemUiHider;
import com.pelrilio.basgec.android.util.Utils;

/**
 * Full-screen main menu that starts the game modes and the settings screen
 * and shows a banner ad.
 */
public class MenuActivity extends FragmentActivity implements View.OnClickListener {
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private static final int HIDER_FLAGS = 6;

	private static final boolean TOGGLE_ON_CLICK = true;

	private SystemUiHider mSystemUiHider;

	private View rootView;
	private LinearLayout adContainer;
	private AdView adView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		rootView = findViewById(R.id.menu_root);
		adContainer = (LinearLayout) findViewById(R.id.menu_ad_container);
		if (getActionBar() != null)
			getActionBar().hide();
		Utils.hideSystemUI(getWindow());
		findViewById(R.id.button_classic).setOnClickListener(this);
		findViewById(R.id.button_zen).setOnClickListener(this);
		findViewById(R.id.button_arcade).setOnClickListener(this);
		findViewById(R.id.button_settings).setOnClickListener(this);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.ADMOB_BANNER));
		// The cast requires the ad container's parent to be a RelativeLayout. The container's
		// height is set to the smart banner's pixel height before the ad is added, which reserves
		// the space even before an ad loads.
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) adContainer
				.getLayoutParams();

		containerParams.height = AdSize.SMART_BANNER
				.getHeightInPixels(this);
		adContainer.setLayoutParams(containerParams);
		adContainer.addView(adView);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice("577A5AD6829D59B9F64583FD66B4372D");
		adView.loadAd(adRequestBuilder.build());

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_KEY));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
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
	protected void onDestroy() {
		// onCreate always creates adView, so it is non-null here. It is destroyed before the
		// superclass teardown runs.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_classic:
			openGame(GameActivity.TYPE_CLASSIC);
			break;
		case R.id.button_zen:
			openGame(GameActivity.TYPE_ZEN);
			break;
		case R.id.button_arcade:
			openGame(GameActivity.TYPE_ARCADE);
			break;
		case R.id.button_settings:
			openSettings();
			break;
		default:
			break;
		}

	}

	/**
	 * The type goes in as an int extra keyed by the GAME_TYPE string resource. NEW_TASK with
	 * CLEAR_TASK starts the game in a fresh task, and NO_HISTORY keeps the game off the back stack
	 * once it is left.
	 */
	public void openGame(int type) {
		Intent openIntent = new Intent(this, GameActivity.class);
		openIntent.putExtra(getString(R.string.GAME_TYPE), type);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(openIntent);
		overridePendingTransition(R.anim.activity_fadeout, R.anim.activity_fadein);
		finish();
	}

	public void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		// Finishing means the menu is not behind settings, so Back from settings does not return
		// here.
		finish();
	}


}
