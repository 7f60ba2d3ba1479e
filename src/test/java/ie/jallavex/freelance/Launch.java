package ie.jallavex.freelance;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity under Robolectric against the stub server,
 * prints what the first screen shows and saves it as target/start.png. Not part of the test run:
 * README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        Host.startServer();
        System.out.println("stub server: " + System.getProperty("freelance.api.url"));

        Activity activity = Host.launch();
        Host.waitFor("the first screen", () -> true);

        System.out.println("launched " + activity.getClass().getName() + "; the screen shows:");
        System.out.println(Host.screenText(activity));

        System.out.println("screenshot: " + Host.screenshot(activity, "start"));
    }
}
