/*
 * Key base that records a caster and a base key; when given another such key as base it stores
 * that key's base instead, so nested keys collapse onto one base key.
 */
package app.context;

import androidx.lifecycle.f0_2;

import functions.UnaryFunction;
import storage.PlaylistStore;

public abstract class AbstractContextKey implements ContextKey {

    public final UnaryFunction ownerCaster;
    public final ContextKey baseKey;

    public AbstractContextKey(ContextKey baseKey, f0_2 ownerCaster) {
        PlaylistStore.checkParam("baseKey", baseKey);
        this.ownerCaster = ownerCaster;
        this.baseKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).baseKey : baseKey;
    }
}
