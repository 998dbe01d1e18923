/*
 * Static helpers for the platform back dispatcher: fetch it from an activity, register a handler
 * wrapped in a BackCallbackAdapter, and unregister it.
 */
package app.ui.compat;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackDispatcherCompat {
    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerBackCallback(Object dispatcher, BackPressHandler backHandler) {
        // Fails fast on a null handler before any adapter is built or registered.
        Objects.requireNonNull(backHandler);
        BackCallbackAdapter callback = new BackCallbackAdapter(backHandler);
        androidx.activity.l_2.h((OnBackInvokedDispatcher) dispatcher, callback);
        // The returned adapter is what unregisterBackCallback later needs to remove the
        // registration.
        return callback;
    }

    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
