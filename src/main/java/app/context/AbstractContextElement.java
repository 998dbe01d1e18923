/*
 * A context holding one element, itself. get and minusKey match only its own key: get returns the
 * element or null, and minusKey yields EmptyContext.INSTANCE or leaves it unchanged. fold applies
 * the operation once, to the initial value and this element. plus merges another context by
 * folding it with FoldOperations.COMBINE, starting from this element.
 */
package app.context;

import functions.BinaryFunction;
import storage.PlaylistStore;

public abstract class AbstractContextElement implements ContextElement {
    private final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, BinaryFunction operation) {
        PlaylistStore.checkParam("operation", operation);
        return (R) ((FoldOperations) operation).apply(initial, this);
    }

    @Override
    public <E extends ContextElement> E get(ContextKey key) {
        PlaylistStore.checkParam("key", key);
        return PlaylistStore.areEqual(getKey(), key) ? (E) this : null;
    }

    @Override
    public ContextKey getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        PlaylistStore.checkParam("key", key);
        return PlaylistStore.areEqual(getKey(), key) ? EmptyContext.INSTANCE : this;
    }

    public CoroutineContext plus(CoroutineContext contextCoroutineContext) {
        PlaylistStore.checkParam("context", contextCoroutineContext);
        return contextCoroutineContext == EmptyContext.INSTANCE ? this
                : (CoroutineContext) contextCoroutineContext.fold(this, FoldOperations.COMBINE);
    }
}
