package ie.jallavex.freelance;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application named in the manifest. It keeps itself statically so models and managers can
 * reach a Context without one being passed in.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SimpleDraweeView needs Fresco initialised before any layout holding one is inflated.
        Fresco.initialize(this);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static App getApplication() {
        return instance;
    }
}
