package com.google.android.gms.internal.ads;

import android.app.AlertDialog;
import android.content.Context;

import compat.AlertParams;

/** Stand-in for the AndroidX alert dialog builder: builds a platform AlertDialog from its params. */
public final class ao0 {
	public final Object j;

	public ao0(Context context) {
		j = new AlertParams(context);
	}

	public AlertDialog a() {
		AlertParams params = (AlertParams) j;
		return new AlertDialog.Builder(params.context)
				.setTitle(params.title)
				.setMessage(params.message)
				.setPositiveButton(params.positiveText, params.positiveListener)
				.setNegativeButton(params.negativeText, params.negativeListener)
				.create();
	}
}
