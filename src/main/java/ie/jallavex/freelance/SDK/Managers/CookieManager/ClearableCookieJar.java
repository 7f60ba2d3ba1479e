package ie.jallavex.freelance.SDK.Managers.CookieManager;

import okhttp3.CookieJar;

/**
 * A cookie jar that enables removal of cookies.
 *
 */
public interface ClearableCookieJar extends CookieJar {

  /**
   * Removes all cookies from the cookie jar.
   */
  void clear();
}
