package androidx.appcompat.widget;

/** Stand-in for the AndroidX toolbar's expanded-menu holder; this app never creates one. */
public class Toolbar {
	public e4_2 S;
}
