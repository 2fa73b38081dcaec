package com.pelrilio.basgec.android.util;

/**
 * Shows and hides the system bars of an activity. The screens hide them through
 * Utils.hideSystemUI; they keep a field of this type and call none of its members.
 */
public class SystemUiHider {
}
