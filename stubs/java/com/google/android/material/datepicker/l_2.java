package com.google.android.material.datepicker;

/** Stand-in for the Material date picker's view switch; this app never creates one. */
public class l_2 {
	public int d0;

	public void L(int mode) {
		d0 = mode;
	}
}
