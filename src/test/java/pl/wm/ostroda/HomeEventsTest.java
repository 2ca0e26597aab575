/*
 * Robolectric tests drive MainActivity from start-up through the home screen's promoted events and
 * tiles, the calendar reached as drawer row 2, the event screens it opens, and Back. Most tests
 * first call home(), which launches the app and waits for the new-database dialog, so later checks
 * run against a finished start-up. Tests that rewrite the events table through sql() then call
 * main.onDownloadCompleted(true), so that Home rebuilds from the changed rows. Each screen's
 * result is read from the intent it starts, and where a test goes on, that intent is built into
 * the started activity.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import pl.wm.coreguide.activity.ActivityEvent;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.events.FragmentEventPromo;
import pl.wm.coreguide.events.FragmentEventsPager;
import pl.wm.coreguide.fragments.FragmentCalendar;
import pl.wm.coreguide.fragments.FragmentCategories;
import pl.wm.coreguide.fragments.FragmentListProgram;
import pl.wm.coreguide.fragments.FragmentMapProgram;
import pl.wm.coreguide.fragments.FragmentNoProgram;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

/** Start-up, home and promoted events, calendar and event screens, Back. */
public class HomeEventsTest extends GuideTest {

    /**
     * The application context, shared by all tests here for string lookups and for the database
     * path that sql() opens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startUpCopiesDataAndOffersGpsSettings() {
        // The GPS provider is switched off before launch, which is what makes start-up show the
        // ustawienia_gps dialog; the next test leaves it on and expects no such dialog.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = home();

        // The version of the database copied at start-up; after a download the next test expects
        // it to change to 1765086400.
        assertEquals("1765000000", new DatabaseControlReadOnly(main).getVersion());
        // Paths are relative to the test's working directory, so a length above zero shows the
        // user database and an event thumbnail were written during start-up.
        assertTrue(new File("data/data/pl.wm.ostroda/databases/db_user_v3.sqlite").length() > 0);
        assertTrue(new File("data/data/pl.wm.ostroda/temp/events_thumb_koncert.png").length() > 0);
        // The same version is also kept as an int preference, and the default 0 makes the check
        // fail if the key was never written.
        assertEquals(1765000000, main.getSharedPreferences("pl.wm.ostroda", Context.MODE_PRIVATE).getInt("current_database_version", 0));

        AlertDialog gps = dialog(main.getString(R.string.ustawienia_gps));
        assertNotNull(gps);
        // The positive button should start the system location settings screen; idle() runs the
        // queued main-thread work first, so the started intent is recorded.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void startUpOffersNewDatabaseAndPobierzDownloadsIt() {
        MainActivity main = home();
        // GPS is left enabled here, so only the update dialog may be showing.
        assertNull(dialog(main.getString(R.string.ustawienia_gps)));
        AlertDialog update = dialog(main.getString(R.string.nowa_baza));
        assertNotNull(update);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String finished = main.getString(R.string.download_finished);
        // The download runs asynchronously, so the test polls until the latest toast reads
        // download_finished and only then checks the version.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals("1765086400", new DatabaseControlReadOnly(main).getVersion());

        // the next launch keeps the downloaded DB
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity is built with setup() rather than home(), so it does not wait for
        // any dialog; it only shows the downloaded version survived the relaunch instead of being
        // overwritten by the bundled copy.
        assertEquals("1765086400", new DatabaseControlReadOnly(again).getVersion());
    }

    @Test
    public void homeSlidesPromotedEventsAndTilesOpenSections() {
        MainActivity main = home();
        // slides() takes four steps over the slider, and the TreeSet drops order and repeats, so
        // three promoted events compare equal from any starting slide.
        assertEquals(PROMO_LEADS, slides(slider(main)));

        // Each pair holds a home tile's view id and the string expected as the action bar title
        // after tapping it.
        int[][] tiles = { { R.id.btn_noclegi, R.string.noclegi }, { R.id.btn_gastronomia, R.string.gastronomia }, { R.id.btn_handel, R.string.handel },
                { R.id.btn_mapa, R.string.menu_map }, { R.id.btn_ciekawe_miejsca, R.string.ciekawe }, { R.id.btn_imprezy, R.string.kalendarz },
                { R.id.btn_powiat, R.string.gmina }, { R.id.btn_contact, R.string.informator }, { R.id.btn_help, R.string.pomoc } };
        for (int[] tile : tiles) {
            main.findViewById(tile[0]).performClick();
            idle();
            assertEquals(main.getString(tile[1]), main.getSupportActionBar().getTitle());
            assertFalse(shown(main) instanceof FragmentCategories);
            // Back must bring FragmentCategories back, so every tile in the loop is tapped from
            // the same home state.
            main.onBackPressed();
            idle();
            assertTrue(shown(main) instanceof FragmentCategories);
        }
    }

    @Test
    public void tappingThePromotedEventOpensIt() {
        MainActivity main = home();
        SliderLayout slider = slider(main);
        // The loop relies on the slider cycling; it only ends once a slide with this caption
        // becomes current.
        while (!"Koncert na bulwarze".equals(slider.getCurrentSlider().getDescription()))
            slider.moveNextPosition(false);
        // slideShowing finds the visible caption TextView and climbs to its nearest ancestor with
        // a click listener, which is the view a user would tap.
        View slide = slideShowing(slider, "Koncert na bulwarze");
        assertTrue(shows((ImageView) slide.findViewById(R.id.daimajia_slider_image), "koncert.jpg"));
        slide.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), intent.getComponent().getClassName());
        // The event id travels as a String extra, "2" for this slide.
        assertEquals("2", intent.getStringExtra("id"));
    }

    @Test
    public void homeAndCalendarWithOneOrNoEvents() {
        MainActivity main = home();
        // Clearing is_promo on every row except id 1 leaves a single promoted event, which Home
        // shows as one card with its date range instead of in the slider.
        sql("UPDATE events SET is_promo = 0 WHERE id <> 1");
        // Calling the download callback directly makes Home reload from the edited table without
        // any network step.
        main.onDownloadCompleted(true);
        idle();
        View promo = main.findViewById(R.id.here_promo);
        assertEquals("Dni Miasta - zapraszamy!\n27 - 29.06", ((TextView) promo.findViewById(R.id.title)).getText().toString());
        promo.findViewById(R.id.btnPromo).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        // With no active events the promo container is hidden, and the calendar shows
        // lack_of_events in its info_download text.
        sql("UPDATE events SET active = 0");
        main.onDownloadCompleted(true);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.here_promo).findViewById(R.id.promo_container).getVisibility());
        drawer(main, 2);
        TextView info = (TextView) shown(main).getView().findViewById(R.id.info_download);
        assertEquals(main.getString(R.string.lack_of_events), info.getText().toString());
    }

    @Test
    public void calendarRowOpensEventWithProgram() {
        MainActivity main = home();
        drawer(main, 2);
        ListView list = ((FragmentCalendar) shown(main)).getListView();
        // The calendar lists active events in this order; openEvent depends on these titles to
        // find a row.
        assertEquals("[Wystawa: Dawna Ostróda, Dni Miasta, Koncert nad jeziorem, Bieg Jeziorny]", titles(list).toString());

        ActivityEvent event = openEvent(main, "Dni Miasta");
        assertEquals(context.getString(R.string.party_program), event.getSupportActionBar().getTitle());
        // Dni Miasta has a program, so the event screen shows FragmentListProgram and titles
        // itself party_program.
        ListView program = ((FragmentListProgram) event.getSupportFragmentManager().findFragmentById(R.id.container_event)).getListView();
        assertEquals(7, program.getAdapter().getCount());
        View row = program.getAdapter().getView(1, null, program);
        assertEquals("16:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("Otwarcie Dni Miasta", ((TextView) row.findViewById(R.id.title)).getText().toString());
        TextView description = (TextView) row.findViewById(R.id.description);
        // Program descriptions start capped at three lines; tapping zwin lifts the cap to
        // Integer.MAX_VALUE, shown by the same TextView instance.
        assertEquals(3, description.getMaxLines());
        row.findViewById(R.id.zwin).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
    }

    @Test
    public void eventWithoutProgramShowsHtmlAndItsYoutubeLinkPlays() {
        ActivityEvent event = openEvent(home(), "Koncert nad jeziorem");
        // Koncert nad jeziorem has no program, so FragmentNoProgram shows its HTML description
        // under the party_description title.
        assertEquals(context.getString(R.string.party_description), event.getSupportActionBar().getTitle());
        Fragment f = event.getSupportFragmentManager().findFragmentById(R.id.container_event);
        assertTrue(f instanceof FragmentNoProgram);
        WebView web = (WebView) f.getView().findViewById(R.id.webView);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h2>Koncert nad jeziorem</h2><p>Wieczorny koncert"));
        assertTrue(html, html.endsWith("<img src=\"http://guide-files.example/mobile/media/n/koncert.jpg\" style=\"max-width:100%; height:auto\">"));

        // (?s) lets .* cross line breaks, and the greedy prefix makes the group capture the last
        // href in the page; with no href the page text would come back unchanged.
        String link = html.replaceFirst("(?s).*href=\"([^\"]+)\".*", "$1");
        // The WebView client claims the YouTube link (returns true) and starts
        // YouTubePlayerActivity with the video id instead of loading the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent play = shadowOf(event).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("abcdefghijk", play.getStringExtra("video_id"));
        // FLAG_ACTIVITY_NO_HISTORY keeps the player off the back stack.
        assertTrue((play.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, play).setup().get();
        // The player's content view holds the WebView as its first child, and it must have loaded
        // the embed URL for the same video id.
        WebView video = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(video).getLastLoadedUrl().endsWith("/embed/abcdefghijk"));

        // An ordinary web link is handed to another app as ACTION_VIEW with the same URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.zamek.example/");
        Intent view = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.zamek.example/", view.getDataString());
        // a link that no installed app opens does nothing
        shadowOf(event.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent fail like on a device; the
        // client must still claim the skype link without letting the failure escape.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skype:zamek.ostroda"));
    }

    @Test
    public void eventMapNavigatesToThePlace() {
        ActivityEvent event = openEvent(home(), "Dni Miasta");
        // The switch-view menu item replaces the program list with FragmentMapProgram, retitles
        // the screen party_map and adds action_navigate to the menu.
        shadowOf(event).clickMenuItem(R.id.action_switch_view_user);
        idle();
        FragmentMapProgram map = (FragmentMapProgram) event.getSupportFragmentManager().findFragmentById(R.id.container_event);
        assertEquals(context.getString(R.string.party_map), event.getSupportActionBar().getTitle());
        assertNotNull(map.getView());
        assertNotNull(shadowOf(event).getOptionsMenu().findItem(R.id.action_navigate));
        // Selecting navigate should start google.navigation with the place's coordinates.
        event.onOptionsItemSelected(new RoboMenuItem(R.id.action_navigate));
        Intent nav = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=53.6985,19.9618", nav.getDataString());
    }

    @Test
    public void addEventToPhoneCalendar() {
        ActivityEvent event = openEvent(home(), "Koncert nad jeziorem");
        // Add to calendar opens the phone calendar's edit screen prefilled with the title, place
        // and times, not as an all-day event.
        shadowOf(event).clickMenuItem(R.id.action_add_to_calendar);
        Intent add = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals("Koncert nad jeziorem", add.getStringExtra("title"));
        assertEquals("Bulwar Nadjeziorny", add.getStringExtra("eventLocation"));
        assertFalse(add.getBooleanExtra("allDay", true));
        // Only the difference is checked: three hours is 3 × 3600 × 1000 = 10 800 000 ms between
        // beginTime and endTime.
        assertEquals(3 * 3600 * 1000L, add.getLongExtra("endTime", 0) - add.getLongExtra("beginTime", 0));
    }

    @Test
    public void backGoesHomeThenExitsAndClosesTheDrawer() {
        MainActivity main = home();
        // Opening the calendar replaces Home, and the loop below checks Home's promo and pager
        // fragments were removed with it.
        drawer(main, 2);
        // Home's promo and its slider went with Home
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof FragmentEventPromo || f instanceof FragmentEventsPager);
        // From any section Back returns to FragmentCategories under the przewodnik title rather
        // than leaving the app.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof FragmentCategories);
        assertEquals(main.getString(R.string.przewodnik), main.getSupportActionBar().getTitle());

        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once.
        layout.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        // Back starts an animated close, and Robolectric does not draw frames, so each turn
        // advances the clock 16 ms and calls computeScroll, for at most 100 frames, 1.6 s.
        main.onBackPressed();
        for (int frame = 0; frame < 100 && layout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll(); // what drawing a frame does: moves the closing drawer on
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        // Back while the drawer was open only closed it; the next Back, from Home with the drawer
        // shut, finishes the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The launched MainActivity, once its start-up update check has been answered. */
    static MainActivity home() {
        // Start-up offers the new database asynchronously, so home() polls until that dialog
        // shows; waitFor's result is not checked here, and tests that need the dialog assert it
        // themselves.
        final MainActivity main = launch();
        final String title = main.getString(R.string.nowa_baza);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog(title) != null;
            }
        });
        return main;
    }

    static AlertDialog dialog(String title) {
        // Only dialogs still showing count, and the title is compared through String.valueOf, so a
        // dialog with no title yields "null" and never matches; the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    /**
     * A sorted set, so it compares equal to what slides() collects in whatever order the slides
     * come.
     */
    static final Set<String> PROMO_LEADS = new TreeSet<String>(Arrays.asList("Wystawa fotografii w muzeum", "Dni Miasta - zapraszamy!",
            "Koncert na bulwarze"));

    /** The captions met going round the slider (it cycles by itself, so from any slide). */
    static Set<String> slides(SliderLayout slider) {
        Set<String> leads = new TreeSet<String>();
        // Four steps over three slides visit each at least once from any starting slide;
        // moveNextPosition(false) moves without animation.
        for (int i = 0; i < 4; i++) {
            leads.add(slider.getCurrentSlider().getDescription());
            slider.moveNextPosition(false);
        }
        return leads;
    }

    static SliderLayout slider(MainActivity main) {
        return (SliderLayout) main.findViewById(R.id.here_promo).findViewById(R.id.slider);
    }

    /** The slide view on screen whose caption is lead. */
    private static View slideShowing(View v, String lead) {
        // A match needs the caption's text and isShown(), so copies of the caption on slides off
        // screen are skipped; the climb stops at the root, where getParent() is no longer a View.
        if (v instanceof TextView && lead.equals(((TextView) v).getText().toString()) && v.isShown()) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.hasOnClickListeners())
                    return p;
        }
        // Depth-first over the children, returning the first match in child order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = slideShowing(((ViewGroup) v).getChildAt(i), lead);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static List<String> titles(ListView list) {
        return texts(list, R.id.title);
    }

    /** Calendar (drawer 2) → the row titled title → the ActivityEvent it starts. */
    private static ActivityEvent openEvent(MainActivity main, String title) {
        // The started intent is built into a real ActivityEvent with setup(), and idle() lets its
        // fragment transactions finish before callers look up container_event.
        drawer(main, 2);
        ListView list = ((FragmentCalendar) shown(main)).getListView();
        int position = titles(list).indexOf(title);
        // The row's view comes from the adapter, and its position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityEvent event = Robolectric.buildActivity(ActivityEvent.class, intent).setup().get();
        idle();
        return event;
    }

    private void sql(String sql) {
        // The app's own events database is opened read-write for one statement and closed again,
        // so the app's next read sees the change.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db_ostroda.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }
}
