/*
 * Settings screen built from the settings XML: rate and share entries open outside apps, a reset
 * entry clears three stored high scores, and a color list gates every nonzero color behind a
 * tweet. A locked pick opens a dialog, sendTweet launches the tweet app with request code 0, and
 * onActivityResult adds the color to unlockedPackages, saves it as a pipe-joined string and
 * reapplies the pick through onPreferenceChange. Back and home both replace the task with
 * MenuActivity.
 */
package com.pelrilio.basgec.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Color id awaiting unlock, set by onPreferenceChange before the dialog opens and read back in
	 * onActivityResult once the tweet activity returns.
	 */
	private int colorPackageToUnlock = 0;
	private ListPreference colorPref;
	private SharedPreferences prefs;

	/**
	 * Color ids, as strings, that may be picked freely; after onCreate it holds at least one entry
	 * and afterwards only grows, one id per unlock.
	 */
	private String[] unlockedPackages;
	private String[] colorLabels;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.settings);

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.menu_settings)));

		FlurryAgent.logEvent("Settings");	
		
		findPreference("key_rate").setOnPreferenceClickListener(this);
		findPreference("key_share").setOnPreferenceClickListener(this);
		findPreference("reset_high_scores").setOnPreferenceClickListener(this);

		colorPref = (ListPreference) findPreference("pref_color_package");
		colorPref.setOnPreferenceChangeListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// load current color and use to set summary
		String pkg_id = prefs.getString("pref_color_package", "0");
		// The stored value is a decimal color id; ids past the end of colors_str fall back to the
		// default label, e.g. id 5 with four labels shows color_default.
		int packageId = Integer.parseInt(pkg_id);

		colorLabels = getResources().getStringArray(R.array.colors_str);

		String currentColorStr;
		if (packageId < colorLabels.length)
			currentColorStr = colorLabels[packageId];
		else
			currentColorStr = getString(R.string.color_default);
		
		colorPref.setSummary(currentColorStr);

		String pstr = prefs.getString("unlocked_packages_str", "");
		// A saved list contains "|" once anything is unlocked, because storage starts from {"0"},
		// so one unlock of id 3 saves "0|3"; a string without "|", including the empty default,
		// yields just {"0"}.
		if (pstr.contains("|"))
			unlockedPackages = pstr.split("\\|");
		else
			unlockedPackages = new String[] { "0" };

	}

	@Override
	protected void onStart() {
		super.onStart();

		// get the flurry api key
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_KEY));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();
		if (key.equals("key_rate")) {

			FlurryAgent.logEvent("RateApp");

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getString(R.string.play_store_url)));
			startActivity(i);

		} else if (key.equals("key_share")) {

			FlurryAgent.logEvent("ShareApp");

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.app_share_text), getString(R.string.play_store_url)));
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, getString(R.string.prefs_share)));

		} else if (key.equals("reset_high_scores")) {
			resetHighScores();
		}

		return false;
	}

	// option color change
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Id 0 and ids found in unlockedPackages are applied at once; any other id is kept in
		// colorPackageToUnlock and opens the unlock dialog instead. A non-numeric value throws and
		// only clears the summary.
		try {

			// get the color id requested
			String packageStr = (String) newValue;
			int packageId = Integer.parseInt(packageStr);

			// check if color has been unlocked via twitter
			boolean unlocked = false;
			for (String colorPackage : unlockedPackages) {
				if (colorPackage.equals(packageStr)) {
					unlocked = true;
					break;
				}
			}

			if (!unlocked && packageId != 0) {

				// bring up twitter dialog
				colorPackageToUnlock = packageId;
				showUnlockDialog();
				return false;
			}

			String summary;
			if (packageId < colorLabels.length)
				summary = colorLabels[packageId];
			else
				summary = getString(R.string.color_default);
			
			colorPref.setSummary(summary);
			// This listener always returns false, so the ListPreference does not save the choice
			// itself; the value and the shared preference are written here by hand, which also
			// lets onActivityResult call this method directly.
			colorPref.setValue((String) newValue);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_color_package", (String) newValue);
			editor.commit();

		} catch (Exception e) {
			colorPref.setSummary("");
			e.printStackTrace();
		}

		return false;
	}

	public void sendTweet() {

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.app_share_text), getString(R.string.play_store_url)));
		intent.setType("text/plain");

		final PackageManager pm = getPackageManager();
		// Only activities whose package name starts with com.twitter.android are used; the first
		// such match becomes the explicit target, and with none a toast asks the user to install
		// the app.
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean found = false;
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				found = true;
				break;
			}
		}

		if (found)
			startActivityForResult(intent, 0);
		else
			Toast.makeText(this, getString(R.string.please_install_twitter), Toast.LENGTH_LONG).show();

	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request code 0 is the one sendTweet uses; the result code is not checked, so any return
		// from that activity unlocks colorPackageToUnlock.
		if (requestCode == 0) {

			String packageStr = Integer.toString(colorPackageToUnlock);

			boolean alreadyUnlocked = false;
			for (String colorPackage : unlockedPackages) {
				if (colorPackage.equals(packageStr)) {
					alreadyUnlocked = true;
					break;
				}
			}

			// only store the package if it is not unlocked yet
			if (!alreadyUnlocked) {
				unlockedPackages = extendArray(unlockedPackages, packageStr);
				storeUnlockedColorPackages();
			}

			Toast.makeText(this, getString(R.string.color_package_unlocked), Toast.LENGTH_SHORT).show();
			// Reapplying through onPreferenceChange now finds the id in unlockedPackages, so it
			// sets the summary and saves the pick instead of reopening the dialog.
			onPreferenceChange(colorPref, packageStr);
		}
	}

	public void showUnlockDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tweet_dialog_title)).setMessage(getString(R.string.tweet_dialog_body)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();
			}
		}).setPositiveButton(getString(R.string.tweet), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();
				sendTweet();
			}
		}).create().show();
	}

	private void storeUnlockedColorPackages() {
		// Joins ids with "|" and no trailing separator, e.g. {"0","3","5"} becomes "0|3|5", the
		// form onCreate splits back.
		String saveStr = "";
		for (int i = 0; i < unlockedPackages.length; i++) {
			saveStr += unlockedPackages[i];
			if (i < unlockedPackages.length - 1)
				saveStr += "|";
		}

		prefs.edit().putString("unlocked_packages_str", saveStr).commit();
	}

	private static String[] extendArray(String[] array, String str) {
		// Returns a new array one longer with str at the end; the input array is left unchanged.
		String[] newArray = new String[array.length + 1];
		System.arraycopy(array, 0, newArray, 0, array.length);
		newArray[newArray.length - 1] = str;
		return newArray;
	}

	@Override
	public void onBackPressed() {

		// show menu on back pressed
		showMenu();
	}

	public void resetHighScores() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.reset_high_scores)).setMessage(getString(R.string.are_you_sure)).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();
			}
		}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();

				// reset all high scores!
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				// Removes the three keys named by HIGH_ARCADE, HIGH_ZEN and HIGH_CLASSIC from the
				// default preferences; other settings, including unlocked colors, stay.
				prefs.edit().remove(getString(R.string.HIGH_ARCADE)).remove(getString(R.string.HIGH_ZEN)).remove(getString(R.string.HIGH_CLASSIC)).commit();
			}
		}).create().show();
	}

	/** Called when a menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	private void showMenu() {

		Intent menu = new Intent(SettingsActivity.this, MenuActivity.class);
		// NEW_TASK with CLEAR_TASK discards this activity's task, so MenuActivity becomes the only
		// screen and back cannot return here; finish then closes this instance.
		menu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(menu);

		overridePendingTransition(R.anim.activity_fadeout, R.anim.activity_fadein);
		this.finish();
	}
}
