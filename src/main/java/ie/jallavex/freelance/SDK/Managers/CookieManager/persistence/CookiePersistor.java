package ie.jallavex.freelance.SDK.Managers.CookieManager.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Defines behaviour for persisting <code>Cookie</code>s
 *
 */
public interface CookiePersistor {

  /**
   * Adds the supplied <code>cookies</code> to the store.
   *
   * @param cookies the collection <code>Cookie</code>s to be added
   */
  void saveAll(Collection<Cookie> cookies);

  /**
   *
   * @return all the cookies in the store
   */
  List<Cookie> loadAll();

  /**
   * Removes all <code>cookies</code> from the store
   *
   * @param cookies collection of <code>Cookie</code>s to remove
   */
  void removeAll(Collection<Cookie> cookies);

  /**
   * Clears all the cookies from this <code>CookiePersistor</code>.
   */
  void clear();
}
