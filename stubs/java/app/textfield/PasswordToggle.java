package app.textfield;

import android.widget.EditText;

/** Stand-in for a Material text field with a password toggle; this app never creates one. */
public class PasswordToggle {
	public EditText editText;

	public void refreshState() {
	}
}
