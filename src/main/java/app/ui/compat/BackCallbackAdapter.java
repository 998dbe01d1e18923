/*
 * Bridges the platform back-invoked callback to a BackPressHandler, calling handleBack on each
 * back event.
 */
package app.ui.compat;

import android.window.OnBackInvokedCallback;

public final class BackCallbackAdapter implements OnBackInvokedCallback {

    public final BackPressHandler handler;

    public BackCallbackAdapter(BackPressHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onBackInvoked() {
        this.handler.handleBack();
    }
}
