/*
 * Runs the app end to end against a local stub server. A Host launches the launcher activity, and
 * its onLeave hook saves a screenshot of each activity the first time another covers it or it
 * closes, so the files follow the order the screens were left. The test steps the looper until the
 * main activity is on top, lets it run four more seconds, and saves that screen too. It then
 * prints every file name, and only afterwards fails if main was not reached.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.Obvatec.ActivityMain;
import stub.server.StubApiServer;

/**
 * The start command (README): starts the stub API server on 127.0.0.1, points the app at it and
 * launches the app from the launcher in Robolectric, the host. It saves a PNG of each screen it
 * reaches under target/screens and ends on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubApiServer server = new StubApiServer().start(0);
        Host.pointAt(server.baseUrl());
        File dir = new File("target/screens");
        List<String> screens = new ArrayList<>();
        Set<Activity> saved = new HashSet<>();
        Host host = new Host();
        host.onLeave = activity -> {
            // The set keeps an activity that is covered, resumed and covered again from being
            // saved a second time.
            if (saved.add(activity)) {
                save(activity, dir, screens);
            }
        };

        host.launch(Host.launcherIntent());
        host.runUntil(() -> host.current() instanceof ActivityMain, 15000);
        host.run(4000);
        Activity main = host.current();
        save(main, dir, screens);
        server.stop();

        System.out.println("API server: " + server.baseUrl());
        System.out.println("Screens reached (PNG files in " + dir.getAbsolutePath() + "):");
        for (String screen : screens) {
            System.out.println("  " + screen);
        }
        // Checked after printing, so the files reached are still listed when the run stops early.
        if (!(main instanceof ActivityMain)) {
            throw new AssertionError("The app did not reach the main screen; it stopped on " + main);
        }
    }

    private static void save(Activity activity, File dir, List<String> screens) {
        // The number counts files, not screens: a first screen saved with one dialog adds two
        // names, so the next file starts with 03.
        String name = String.format("%02d-%s", screens.size() + 1, activity.getClass().getSimpleName());
        for (File file : Host.screenshot(activity, dir, name)) {
            screens.add(file.getName());
        }
    }
}
