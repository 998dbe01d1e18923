/*
 * Provides a shared client key, defaultClient, which is built with the value 2 when the class is
 * first initialized.
 */
package app.signin;

import app.client.ClientKey;
import com.google.android.gms.common.api.Scope;

public abstract class SignInConstants {

  public static final ClientKey defaultClient;

  static {
    defaultClient = new ClientKey(2);
    new ClientKey(3);

    new Scope("profile", 1);
    new Scope("email", 1);
  }

}
