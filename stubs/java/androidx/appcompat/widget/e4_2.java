package androidx.appcompat.widget;

import menu.ExpandableMenuItem;

/** Stand-in for the AndroidX toolbar's expanded-view presenter; this app never creates one. */
public class e4_2 {
	public ExpandableMenuItem i;
}
