package com.google.android.material.datepicker;

/** Stand-in for the Material date picker's calendar and its day/year switch; this app never creates one. */
public class MaterialCalendar {
	public int calendarSelector;

	public void setSelector(int selector) {
		// Only stores the value; Material's calendar also swaps its day and year views.
		calendarSelector = selector;
	}
}
