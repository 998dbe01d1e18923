package com.google.android.material.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the Material snackbar content: a row whose first child is the message. */
public class SnackbarContentLayout extends LinearLayout {
	public SnackbarContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView getMessageView() {
		// Takes the first child, while Material's layout finds the message view by its id.
		return (TextView) getChildAt(0);
	}
}
