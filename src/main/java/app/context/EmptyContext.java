/*
 * Context with no elements, shared as the single INSTANCE that other code tests by identity.
 */
package app.context;

import functions.BinaryFunction;
import storage.PlaylistStore;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        // Nothing to visit, so the accumulator comes back untouched.
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        PlaylistStore.checkParam("key", key);
        return null;
    }

    @Override
    public final int hashCode() {
        // Every empty context hashes alike; equals is not overridden, so comparison stays by
        // identity.
        return 0;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        PlaylistStore.checkParam("key", key);
        return this;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
