package bars;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Material snackbar's own view, which holds the content layout. */
public final class BarLayout extends FrameLayout {
	public BarLayout(Context context) {
		super(context);
	}
}
