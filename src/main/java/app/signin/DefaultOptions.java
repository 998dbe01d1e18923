/*
 * An ApiOptions value with a shared INSTANCE. Every DefaultOptions compares equal to every other
 * one.
 */
package app.signin;

import app.api.ApiOptions;

import java.util.Arrays;
import java.util.Objects;

public final class DefaultOptions implements ApiOptions {

  public static final DefaultOptions INSTANCE = new DefaultOptions();

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof DefaultOptions)) {
      return false;
    }

    // Every comparison is between two nulls, so any two DefaultOptions objects are equal.
    return Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) &&
        Objects.equals(null, null);
  }

  @Override
  public final int hashCode() {
    // Hashes a fixed array, so every instance gets the same hash code, matching equals.
    return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE,
        Boolean.FALSE, null, null, null, null});
  }
}
