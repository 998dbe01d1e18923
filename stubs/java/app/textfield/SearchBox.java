package app.textfield;

import android.widget.EditText;

/** Stand-in for a Material text field with a clear button; this app never creates one. */
public class SearchBox {
	public EditText editText;

	public void refreshState() {
	}
}
