/*
 * Builds one Retrofit client for the API when the class is first loaded and hands it out through
 * get(). The static block runs setupRestClient. That method wires a Gson with a UTC Date adapter,
 * a cookie jar kept in shared preferences, APIInterceptor and a basic logger into one
 * OkHttpClient, then creates the APIURLBuilder proxy. The cookie jar is public and shared, so
 * hasCookie and any caller clearing it act on the same store the client sends cookies from. App's
 * application must already exist when any member is first touched.
 */
package ie.jallavex.freelance.SDK.Managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ie.jallavex.freelance.App;
import ie.jallavex.freelance.SDK.Managers.CookieManager.ClearableCookieJar;
import ie.jallavex.freelance.SDK.Managers.CookieManager.PersistentCookieJar;
import ie.jallavex.freelance.SDK.Managers.CookieManager.cache.SetCookieCache;
import ie.jallavex.freelance.SDK.Managers.CookieManager.persistence.SharedPrefsCookiePersistor;

import java.util.Date;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class APIManager {

    /**
     * Retrofit rejects a base URL that does not end in "/"; every relative path in APIURLBuilder
     * resolves under "m/". The system property "freelance.api.url", ending in "/" too, replaces it.
     */
    private static final String API_URL = System.getProperty("freelance.api.url", "https://api.app.example/m/");

    private static final String TAG = APIManager.class.getSimpleName();
    /**
     * Set once by the static block and never reassigned, so every get() call returns the same
     * proxy.
     */
    private static APIURLBuilder REST_CLIENT;
    public static ClearableCookieJar cookieStore;

    static {
        setupRestClient();
    }

    private APIManager() {
    }

    /**
     * Asks the jar which cookies it would send to API_URL and reports whether one named
     * "sails.sid" is among them; an empty jar gives false.
     */
    public static Boolean hasCookie() {

        List<Cookie> cookies = cookieStore.loadForRequest(HttpUrl.parse(API_URL));
        Log.d(TAG, String.valueOf(cookies.size()));
        for (Cookie cookie : cookies) {

            Log.d(TAG, cookie.name());
            if (cookie.name().equals("sails.sid")) {
                return true;
            }
        }

        return false;
    }

    public static APIURLBuilder get() {
        return REST_CLIENT;
    }

    private static void setupRestClient() {
        // Every Date in request and response bodies goes through UTCDateAdapted instead of Gson's
        // default date handling.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new UTCDateAdapted()).create();

        cookieStore = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getApplication()));

        // Only request lines and status codes are logged, so credentials and session cookies stay out of the log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order they are added, so the logger sees each
        // request as APIInterceptor passes it on.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookieStore)
                .addInterceptor(new APIInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .callFactory(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        REST_CLIENT = retrofit.create(APIURLBuilder.class);
    }
}
