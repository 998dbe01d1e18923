/*
 * Contract for a keyed context: fold over its elements, look up by key, remove a key.
 */
package app.context;

import functions.BinaryFunction;

public interface CoroutineContext {
    Object fold(Object initial, BinaryFunction operation);
    ContextElement get(ContextKey key);
    CoroutineContext minusKey(ContextKey key);
}
