package ie.jallavex.freelance;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application: SoLoader has no native library dir on the host, so it runs in test mode,
 * as the device's loader would have set up.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
