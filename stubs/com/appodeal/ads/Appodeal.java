/*
 * Stand-in for the Appodeal ads SDK, which no registry serves: no ad ever loads, so isLoaded and
 * canShow answer false and show returns false. Only a test's own call to setLoadedForTest marks
 * an ad type loaded.
 */
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
	private static int loadedTypes;

	public static void muteVideosIfCallsMuted(boolean mute) {
	}

	public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
	}

	public static boolean isLoaded(int adType) {
		return (loadedTypes & adType) != 0;
	}

	public static boolean canShow(int adType) {
		return isLoaded(adType);
	}

	public static boolean show(Activity activity, int adType) {
		return isLoaded(adType);
	}

	/** For tests only: the ad types (a mask, 0 for none) that count as loaded. */
	public static void setLoadedForTest(int adTypes) {
		loadedTypes = adTypes;
	}
}
