package ie.jallavex.freelance.SDK.Managers.CookieManager.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stores each cookie as JSON in the "cookieStore" preferences, keyed by name, domain and path (the
 * same identity SetCookieCache uses), so a newer cookie overwrites the stored older one.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {

  private final SharedPreferences prefs;
  private final Gson gson = new Gson();

  public SharedPrefsCookiePersistor(Context context) {
    prefs = context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
  }

  @Override
  public List<Cookie> loadAll() {
    List<Cookie> cookies = new ArrayList<>();
    for (Object value : prefs.getAll().values()) {
      cookies.add(gson.fromJson((String) value, StoredCookie.class).toCookie());
    }
    return cookies;
  }

  @Override
  public void saveAll(Collection<Cookie> cookies) {
    SharedPreferences.Editor editor = prefs.edit();
    for (Cookie cookie : cookies) {
      editor.putString(key(cookie), gson.toJson(new StoredCookie(cookie)));
    }
    editor.apply();
  }

  @Override
  public void removeAll(Collection<Cookie> cookies) {
    SharedPreferences.Editor editor = prefs.edit();
    for (Cookie cookie : cookies) {
      editor.remove(key(cookie));
    }
    editor.apply();
  }

  @Override
  public void clear() {
    prefs.edit().clear().apply();
  }

  private static String key(Cookie cookie) {
    return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
  }

  /**
   * The stored form of a cookie: its fields as plain values.
   */
  private static class StoredCookie {
    String name;
    String value;
    long expiresAt;
    String domain;
    String path;
    boolean secure;
    boolean httpOnly;
    boolean hostOnly;

    StoredCookie(Cookie cookie) {
      name = cookie.name();
      value = cookie.value();
      expiresAt = cookie.expiresAt();
      domain = cookie.domain();
      path = cookie.path();
      secure = cookie.secure();
      httpOnly = cookie.httpOnly();
      hostOnly = cookie.hostOnly();
    }

    Cookie toCookie() {
      // Only persistent cookies are stored, so each has its expiry.
      Cookie.Builder builder = new Cookie.Builder().name(name).value(value).path(path).expiresAt(expiresAt);
      if (hostOnly) {
        builder.hostOnlyDomain(domain);
      } else {
        builder.domain(domain);
      }
      if (secure) {
        builder.secure();
      }
      if (httpOnly) {
        builder.httpOnly();
      }
      return builder.build();
    }
  }
}
