package ie.jallavex.freelance.SDK.Managers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the API for JSON on every request. The Gson converter reads every answer, so errors must
 * come back as JSON too rather than as an HTML page. Added before the logger, so the logged request
 * is the one sent.
 */
public class APIInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}
