/*
 * Sets up the sandbox that every test runs in. The constructor starts the local guide server
 * before any test of a class runs, and the class-loader configuration leaves some classes to the
 * normal loader, so the sandbox and the test code share them.
 */
package pl.wm.ostroda;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import pl.wm.stubs.GuideServer;

/**
 * The runner of every test here. It starts the guide's server stand-in in this JVM (once; it stops
 * with the JVM) and lets the sandbox take org.apache.http from httpclient, not from android-all's
 * old copies. All tests use this runner, so they share one sandbox configuration.
 */
public class GuideTestRunner extends RobolectricTestRunner {

    public GuideTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // JUnit builds one runner per test class, so this call is made once for each class.
        GuideServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from the default configuration, so its other rules stay; each
        // doNotAcquire entry is loaded outside the sandbox and shared with it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // also makes this configuration's cache key differ from the plain runner's
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                // a test that looks at the server sees the running one, not a sandbox copy
                .doNotAcquireClass("pl.wm.stubs.GuideServer")
                .build();
    }
}
