/*
 * Runs the help page's update check against the served database file and checks each outcome. An
 * offered update is downloaded and installed with its pictures and its promoted event, while an
 * equal version is not offered at all. A download that can't be written is reported and the
 * installed version stays, and leaving the page early is handed to InfoPagesTest. Every test opens
 * the page with drawer(main, 18), and servedVersion gives the expected version by reading the
 * served file itself.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Button;

import com.daimajia.slider.library.SliderLayout;

import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.fragments.FragmentCategories;

/** Help page, update check and the download of the newer DB and pictures. */
public class UpdateDownloadTest extends GuideTest {

    @Test
    public void helpButtonDownloadsTheNewerDatabaseAndPictures() {
        MainActivity main = launch();
        drawer(main, 18);
        Button button = (Button) shown(main).getView().findViewById(R.id.txt_aktualizacja);
        // Clicking only once the button offers update_exist makes sure the click starts a download
        // instead of landing before the check has answered.
        assertTrue(waitFor(() -> button.getText().toString().equals(main.getString(R.string.update_exist))));

        button.performClick();
        assertTrue(waitFor(() -> main.getString(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(main.getString(R.string.brak_aktualizacji), button.getText().toString());
        // servedVersion reads the served file directly, so this passes only when the installed
        // database reports that very version string.
        assertEquals(servedVersion(), new DatabaseControlReadOnly(main).getVersion());
        // the pictures of the new DB (event 6's thumbnail) are unpacked into temp/
        assertTrue(waitFor(() -> new File("data/data/pl.wm.ostroda/temp/events_thumb_regaty.png").length() > 0));

        // back on Home, the new DB's promoted event is among the slides
        main.onBackPressed();
        assertTrue(waitFor(() -> shown(main) instanceof FragmentCategories));
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.here_promo).findViewById(R.id.slider);
        List<String> leads = new ArrayList<String>();
        // Reads four slides, moving one forward after each read, because the promoted event need
        // not be the first; the collected list is the failure message.
        for (int i = 0; i < 4; i++, slider.moveNextPosition(false))
            leads.add(slider.getCurrentSlider().getDescription());
        assertTrue(leads.toString(), leads.contains("Regaty na jeziorze"));
    }

    @Test
    public void upToDateDatabaseIsNotOffered() throws Exception {
        MainActivity main = launch();
        // Writes to the installed database before the help page is opened, so the page's check
        // meets a local version equal to the served one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("db_ostroda.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE version SET number_version = ?", new Object[] { servedVersion() });
        db.close();
        drawer(main, 18);
        Button button = (Button) shown(main).getView().findViewById(R.id.txt_aktualizacja);
        String before = button.getText().toString();
        // the check runs on AsyncTask's serial executor: once a later task runs, it is done
        CountDownLatch checked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        // Runs what the check posted back to the main thread, so any text change it made would
        // show before the asserts below.
        ShadowLooper.idleMainLooper();
        assertEquals(before, button.getText().toString());
        assertNotEquals(main.getString(R.string.update_exist), before);
    }

    /** The new DB can't be written beside the live one (a full disk): the error is shown and the live DB stays. */
    @Test
    public void failedInstallIsReported() throws Exception {
        MainActivity main = launch();
        drawer(main, 18);
        Button button = (Button) shown(main).getView().findViewById(R.id.txt_aktualizacja);
        assertTrue(waitFor(() -> button.getText().toString().equals(main.getString(R.string.update_exist))));
        String version = new DatabaseControlReadOnly(main).getVersion();
        Path live = main.getDatabasePath("db_ostroda.db").toPath();
        // Writes through this link go to /dev/full, where every write fails for lack of space on
        // Linux; createSymbolicLink also throws if a .part file is already there.
        Files.createSymbolicLink(Paths.get(live + ".part"), Paths.get("/dev/full"));
        button.performClick();
        assertTrue(waitFor(() -> main.getString(R.string.error_db_download_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(version, new DatabaseControlReadOnly(main).getVersion());
    }

    @Test
    public void leavingHelpBeforeTheCheckAnswers() throws Exception {
        InfoPagesTest.leaveBeforeTheAnswer(launch(), 18);
    }

    /** Version of the DB the server stand-in serves. */
    private static String servedVersion() {
        File served = new File(System.getProperty("guide.server.files"), "mobile/db_ostroda.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // MAX over all rows yields a single row holding the highest version, so moveToFirst always
        // has a row to read.
        try (Cursor c = db.rawQuery("SELECT MAX(number_version) FROM version", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}
