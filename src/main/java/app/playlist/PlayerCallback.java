/*
 * Declares the single hook, refreshList, that a loader's owner implements to redraw its entries.
 */
package app.playlist;

/** The owner of a PlaylistLoader that shows its entries. */
public interface PlayerCallback {
	void refreshList();
}
