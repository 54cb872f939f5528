/*
 * Stand-in for the StartApp ad service, which is not rebuilt here: showAd shows nothing.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

	public static void showAd(Context context) {
	}
}
