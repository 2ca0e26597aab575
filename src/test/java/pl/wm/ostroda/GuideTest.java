/*
 * Gives every test class the same runner, NATIVE graphics and, before each test, a link from
 * data/data/<package> to that application's data folder. The helpers drive the app as a user
 * would: launching MainActivity, tapping drawer rows, picking menu items and following started
 * activities. Each action ends by idling the main looper, so posted work has run before anything
 * is asserted. Other helpers read back what is shown: texts, a web view's page, a picture matched
 * by its middle pixel, and the map's lists read by reflection.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

/**
 * Base of the tests. The app opens "data/data/<package>/..." relative to the working folder, which
 * is / on a device; here it is the project folder, so before each test data/data/<package> is
 * linked to this test's fresh data folder (getApplicationInfo().dataDir). Every test draws in NATIVE
 * graphics, the start's mode. Also the helpers the test classes share.
 */
@RunWith(GuideTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GuideTest {

    @Before
    public void linkDataFolder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // createDirectories returns the path and doesn't fail if the folder already exists, so a
        // data folder the app has made is kept.
        Path dataDir = Files.createDirectories(Paths.get(app.getApplicationInfo().dataDir));
        Path link = Paths.get("data", "data", app.getPackageName());
        Files.createDirectories(link.getParent());
        // A link left by the previous test points at that test's folder, so it is removed first;
        // createSymbolicLink fails on a path that already exists.
        Files.deleteIfExists(link);
        // The target is made absolute because a relative link target would be resolved from the
        // link's own folder.
        Files.createSymbolicLink(link, dataDir.toAbsolutePath());
    }

    // ------------------------------------------------------------------ helpers

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Polls cond (idling the main looper) for up to 20 s. */
    protected static boolean waitFor(Callable<Boolean> cond) {
        try {
            // Wall-clock time bounds the loop because the looper's clock moves only when it is
            // idled; a condition that throws ends the wait at once as an AssertionError instead of
            // being tried again.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                if (cond.call())
                    return true;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** Waits until view shows the server's picture name (stubs/server/data/media): the colour of its middle. */
    protected static boolean shows(ImageView view, String name) {
        // The expected colour comes from decoding the server's own file, and only one pixel is
        // compared instead of the whole bitmap.
        int served = middle(BitmapFactory.decodeFile(System.getProperty("guide.server.data") + "/media/" + name));
        // Until the view holds a BitmapDrawable there is no bitmap to sample, so the condition
        // stays false and the wait goes on.
        return waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && middle(((BitmapDrawable) view.getDrawable()).getBitmap()) == served);
    }

    private static int middle(Bitmap b) {
        // For example, a 100 by 60 bitmap is sampled at pixel (50, 30).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    protected static MainActivity launch() {
        // setup() drives the activity through creation up to being visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer row as the user does. */
    protected static void drawer(MainActivity main, int position) {
        ListView rows = (ListView) main.findViewById(R.id.navigation_drawer);
        // getView with a null convertView builds a fresh row view to pass as the clicked view, and
        // the position also serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        idle();
    }

    protected static void menu(Activity activity, int id) {
        // RoboMenuItem carries only the id, so the handler is called directly without any menu
        // being inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The activity the screen started last, built with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each call sees the
        // next one; if nothing was started it is null, and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of view id in every row. */
    protected static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    /** The page a web view shows: loadData's text is a data: URL, so it ends at a '#' and its %XX are decoded. */
    protected static String page(WebView web) {
        // Text given to loadDataWithBaseURL is taken as it is; for loadData the part before the
        // first '#' is taken and its %XX codes are decoded, so "a%20b#c" gives "a b".
        return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : Uri.decode(shadowOf(web).getLastLoadData().data.split("#")[0]);
    }

    /** The communities' descriptions with a CSS colour (a '#') in their headings. */
    protected static void colourHeadings(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db_ostroda.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every h2 in every community description gets an inline colour containing '#', the
        // character at which page() cuts loadData text.
        db.execSQL("UPDATE communities SET description = replace(description, '<h2>', '<h2 style=\"color:#1565c0\">')");
        db.close();
    }

    /** The stand-in map's markers or polylines (it keeps them in package-private lists). */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> shapes(GoogleMap map, String list) {
        try {
            // The lists are fields of the GoogleMap class on the test classpath; a wrong field
            // name fails the test as an AssertionError.
            Field f = GoogleMap.class.getDeclaredField(list);
            f.setAccessible(true);
            return (List<T>) f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
