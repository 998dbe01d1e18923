package androidx.appcompat.widget;

import menu.ExpandableMenuItem;

/** Stand-in for the AndroidX toolbar's expanded-menu holder; this app never creates one. */
public class Toolbar {
	public ExpandedActionViewMenuPresenter expandedMenuPresenter;

	/** Stand-in for the toolbar's expanded-view presenter. */
	public static class ExpandedActionViewMenuPresenter {
		public ExpandableMenuItem currentExpandedItem;
	}
}
