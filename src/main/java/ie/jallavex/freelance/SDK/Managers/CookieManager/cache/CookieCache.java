package ie.jallavex.freelance.SDK.Managers.CookieManager.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Defines behaviour for objects responsible for caching <code>Cookie</code>s.
 *
 */
public interface CookieCache extends Iterable<Cookie> {


  /**
   * Adds all <code>newCookies</code> to the cache.
   *
   * @param newCookies the <code>Cookie</code>s to be added
   */
  void addAll(Collection<Cookie> newCookies);

  /**
   * Clears all the cookies from this <code>CookieCache</code>.
   */
  void clear();
}
