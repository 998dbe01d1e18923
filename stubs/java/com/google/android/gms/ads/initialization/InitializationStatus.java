package com.google.android.gms.ads.initialization;

/** Plain stand-in for the ads SDK's initialization status. */
public class InitializationStatus {
}
