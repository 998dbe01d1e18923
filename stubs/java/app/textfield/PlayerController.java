package app.textfield;

/** Stand-in for a media controller's show/hide toggle; this app never creates one. */
public class PlayerController {
	public long lastToggleTime;
	public boolean toggleDirty;

	public void toggle() {
	}
}
