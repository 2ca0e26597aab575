package pl.wm.ostroda;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

/**
 * Base of the tests. The app opens "data/data/<package>/..." relative to the working folder, which
 * is / on a device; here it is the project folder, so before each test data/data/<package> is
 * linked to this test's fresh data folder (getApplicationInfo().dataDir).
 */
@RunWith(GuideTestRunner.class)
public abstract class GuideTest {

    @Before
    public void linkDataFolder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Path dataDir = Files.createDirectories(Paths.get(app.getApplicationInfo().dataDir));
        Path link = Paths.get("data", "data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, dataDir.toAbsolutePath());
    }
}
