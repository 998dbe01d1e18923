package bars;

/** Stand-in for the Material snackbar manager's callback: how the manager shows and dismisses a bar. */
public interface BarCallback {
	void show();

	void dismiss(int event);
}
