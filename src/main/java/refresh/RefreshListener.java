/*
 * One callback with no arguments; the implementer decides what gets reloaded.
 */
package refresh;

/** Told when the user pulls the list down to refresh it. */
public interface RefreshListener {
	void onRefresh();
}
