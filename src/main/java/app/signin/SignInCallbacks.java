/*
 * An ApiClient that can also disconnect and receive a sign-in result.
 */
package app.signin;

import app.api.ApiClient;
import app.results.SignInResult;

public interface SignInCallbacks extends ApiClient {
  void disconnect();

  void onResult(SignInResult result);
}
