package menu;

/** Stand-in for an AndroidX menu item with an action view; this app never creates one. */
public interface ExpandableMenuItem {
	boolean collapseActionView();
}
