package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Plain stand-in for the ads SDK entry point: no network, nothing is loaded. */
public final class MobileAds {
	public static String getVersion() {
		return "0.0.0";
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back at once, while the real SDK calls back once it has initialized.
		listener.onInitializationComplete(new InitializationStatus());
	}
}
