package ie.jallavex.freelance.SDK.Managers.CookieManager.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Holds one cookie per name, domain and path: a newer cookie with the same three replaces the
 * older one. The iterator supports remove.
 */
public class SetCookieCache implements CookieCache {

  private final Map<String, Cookie> cookies = new LinkedHashMap<>();

  @Override
  public void addAll(Collection<Cookie> newCookies) {
    for (Cookie cookie : newCookies) {
      cookies.put(cookie.name() + "|" + cookie.domain() + "|" + cookie.path(), cookie);
    }
  }

  @Override
  public void clear() {
    cookies.clear();
  }

  @Override
  public Iterator<Cookie> iterator() {
    return cookies.values().iterator();
  }
}
