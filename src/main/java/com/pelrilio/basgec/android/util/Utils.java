/*
 * Static helpers for the app: dp-to-pixel conversion, a best-effort network check, a seconds
 * timestamp and fullscreen setup chosen by API level. Nothing holds state; each method works only
 * from its arguments and the platform.
 */
package com.pelrilio.basgec.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

	public static float getPixelsByDp(Context context, float dp) {
		// convert the dp to pixels based on the display metrics
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		// Any failure, including a missing connectivity service, is swallowed and reports false.
		try {

			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			try {
				// getActiveNetworkInfo can return null when no network is active; the resulting
				// exception falls through to checking wifi and mobile one by one.
				NetworkInfo activeNetwork = con.getActiveNetworkInfo();
				result = activeNetwork.isConnectedOrConnecting();
			}
			catch (Exception e) {

				boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
				boolean mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
				if (wifi || mobile)
					result = true;
			}
		}
		catch (Exception e) {
		}
		return result;
	}

	public static int getUnixTimestamp() {
		// Seconds since the epoch, cast to int.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static void hideSystemUI(Window window) {
		hideSystemUI(window, false);
	}

	@SuppressWarnings("deprecation")
	public static void hideSystemUI(Window window, boolean showActionBar) {
		// Jelly Bean and newer use system UI flags on the decor view; older releases only set the
		// window's fullscreen flag. Sticky immersive mode is skipped when showActionBar is true.
		if (isJellyBeanOrNew() == true) {
			// full screen layout; on KitKat and newer also hide the navigation bar
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			        View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (isKitKatOrNew() == true) {
				if (showActionBar == false) {
					flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			window.getDecorView().setSystemUiVisibility(flags);
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static boolean isJellyBeanOrNew() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	public static boolean isKitKatOrNew() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

}
