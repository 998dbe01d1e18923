package androidx.activity;

/** String joining helper of the app. */
public final class f_2 {
	/** Appends a and b to sb and returns its text. */
	public static String s(StringBuilder sb, String a, String b) {
		sb.append(a);
		sb.append(b);
		return sb.toString();
	}
}
