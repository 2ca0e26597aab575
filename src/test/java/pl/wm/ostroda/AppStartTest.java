/*
 * Drives the app's cold start from end to end. SplashActivity is built and its wait cut short
 * through its private _active flag, and the main looper is pumped until it records a started
 * activity, whose intent then builds MainActivity. The test waits for the dialog raised by the
 * start-up update check and moves the looper's clock on so the photos finish fading in. It then
 * renders the decor view to a PNG and checks the home buttons, the promo slider, the drawer's row
 * count and that nothing was logged under ExceptionReporter.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;

import pl.wm.coreguide.activity.SplashActivity;

/**
 * The app's start (README: mvn -q test -Dtest=AppStartTest): the splash screen starts MainActivity,
 * whose home screen is saved as target/screenshots/start.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends GuideTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the splash thread ends its 2 s wait early when _active is cleared
        java.lang.reflect.Field active = SplashActivity.class.getDeclaredField("_active");
        // _active is private, so reflection with setAccessible is the only way this test can clear
        // it.
        active.setAccessible(true);
        active.setBoolean(splash, false);
        Intent next = null;
        // The loop polls real time because the splash works on its own thread: every 20 ms the
        // main looper runs what that thread posted, for at most 10 s, and the loop stops as soon
        // as an intent is recorded.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash started nothing", next);
        assertTrue(splash.isFinishing());

        // Building from the recorded intent hands MainActivity whatever the splash put into that
        // intent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the start-up update check answers (the app's DB is older than the server's)
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The condition holds once a dialog with the nowa_baza text is found; waitFor
                // idles the looper between tries, for up to 20 s.
                return HomeEventsTest.dialog(main.getString(R.string.nowa_baza)) != null;
            }
        }));

        String title = String.valueOf(main.getSupportActionBar().getTitle());
        System.out.println("Screen shown: " + title + " / " + main.getSupportActionBar().getSubtitle());
        // the photos fade in over 200 ms of the device's clock, which stands still here unless moved on
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 360 by 640
        // dp at xhdpi, that is two pixels per dp.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working folder, so the file lands under the project's target
        // folder; FileOutputStream fails if the folder is missing.
        new File("target/screenshots").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screenshots/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(main.getString(R.string.przewodnik), title);
        for (int id : new int[] { R.id.btn_noclegi, R.id.btn_gastronomia, R.id.btn_handel, R.id.btn_mapa, R.id.btn_ciekawe_miejsca,
                R.id.btn_imprezy, R.id.btn_powiat, R.id.btn_contact, R.id.btn_help })
            assertTrue(main.findViewById(id).isShown());
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.here_promo).findViewById(R.id.slider);
        assertTrue(slider.isShown());
        assertEquals(HomeEventsTest.PROMO_LEADS, HomeEventsTest.slides(slider));
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The drawer adapter must report exactly 19 rows, so adding or taking away a drawer row
        // changes this number.
        assertEquals(19, drawer.getAdapter().getCount());
        // no uncaught exception on any thread (the crash reporter registered by the splash logs them)
        assertEquals("[]", ShadowLog.getLogsForTag("ExceptionReporter").toString());
    }
}
