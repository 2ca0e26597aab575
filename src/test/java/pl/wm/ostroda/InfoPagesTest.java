/*
 * Robolectric tests cover the drawer's information screens: news (row 1), about the municipality
 * (11), contact (12), people (13) and documents (rows 14 to 16, which share one fragment). The
 * news tests wait for the list to fill from the server, or for its info text to change when
 * nothing arrives. leaveBeforeTheAnswer checks that leaving the news list before its download
 * answers neither crashes nor loses the result. It does this by blocking AsyncTask's serial
 * executor with a latch until Home has been reopened. The other tests read the shown fragment's
 * list rows or the HTML its WebView last loaded.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.wm.coreguide.activity.ActivityNewsMore;
import pl.wm.coreguide.fragments.FragmentCategories;
import pl.wm.coreguide.fragments.FragmentDocs;

/** News, about the municipality, contact, people and documents. */
public class InfoPagesTest extends GuideTest {

    @Test
    public void newsListFillsFromServerRowsExpandAndReadMore() {
        // launch() rather than HomeEventsTest.home(), so nothing here waits for the start-up
        // update dialog.
        MainActivity main = launch();
        drawer(main, 1);
        ListFragment news = (ListFragment) shown(main);
        // the server's items 1-3 replace or join the stored ones; its item 4 has removed=1
        assertTrue(waitFor(() -> news.getListAdapter().getCount() == 3));
        // The server answers asynchronously, so the row count is polled until it reaches 3 before
        // the rows are read.
        ListView list = news.getListView();
        assertEquals("[Koncert w amfiteatrze, Remont ulicy Mickiewicza, Sezon żeglugi na Jeziorze Drwęckim]", texts(list, R.id.title).toString());
        // info_download hides once rows exist.
        assertEquals(View.GONE, news.getView().findViewById(R.id.info_download).getVisibility());

        View row = list.getAdapter().getView(0, null, list);
        View description = row.findViewById(R.id.description_belka);
        assertEquals(View.GONE, description.getVisibility());
        // belka_rozwijana toggles the row's description panel between GONE and VISIBLE; two clicks
        // put it back.
        row.findViewById(R.id.belka_rozwijana).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("W sobotę o 20:00 zagra orkiestra dęta.", text(row, R.id.description));
        row.findViewById(R.id.belka_rozwijana).performClick();
        assertEquals(View.GONE, description.getVisibility());
        // "read more" only for descriptions over 80 characters
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.read_more).getVisibility());

        // read more -> ActivityNewsMore with the whole HTML
        row.findViewById(R.id.read_more).performClick();
        // Read more starts ActivityNewsMore, built here from that intent; its date must contain a
        // digit and equal the row's date, and its WebView gets the full HTML that the row
        // shortened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNewsMore.class.getName(), intent.getComponent().getClassName());
        ActivityNewsMore more = Robolectric.buildActivity(ActivityNewsMore.class, intent).setup().get();
        assertEquals("Koncert w amfiteatrze", text(more, R.id.title));
        assertTrue(text(more, R.id.date).matches(".*\\d.*") && text(more, R.id.date).equals(text(row, R.id.date)));
        String html = shadowOf((WebView) more.findViewById(R.id.webText)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("w razie deszczu koncert odbędzie się w hali sportowej") && html.contains("youtu.be/abcdefghijk"));
    }

    @Test
    public void newsInfoTextsWhenNothingIsStoredOrReceived() throws Exception {
        MainActivity main = launch();
        // every stored item removed, and nothing newer on the server
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("db_user_v3.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every stored news row is marked removed and given the same update_date, so nothing
        // stored is left to show.
        db.execSQL("UPDATE News SET removed = 1, update_date = 2000000000");
        db.close();
        drawer(main, 1);
        ListFragment news = (ListFragment) shown(main);
        TextView info = (TextView) news.getView().findViewById(R.id.info_download);
        // Right after opening, the list is empty and info_download shows download_news; once the
        // empty answer arrives it changes to error_no_news and the list stays empty.
        assertEquals(0, news.getListAdapter().getCount());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(main.getString(R.string.download_news), info.getText().toString());
        assertTrue(waitFor(() -> info.getText().toString().equals(main.getString(R.string.error_no_news))));
        assertEquals(0, news.getListAdapter().getCount());
        // the same answer once the list is left
        leaveBeforeTheAnswer(main, 1);
    }

    @Test
    public void newsArrivingAfterTheListIsLeftAreKept() throws Exception {
        MainActivity main = launch();
        leaveBeforeTheAnswer(main, 1);
        drawer(main, 1);
        // The answer that arrived while Home was shown was stored, so reopening the list shows its
        // three items.
        assertEquals(3, ((ListFragment) shown(main)).getListAdapter().getCount());
    }

    /** Opens drawer row and goes Home before the row's AsyncTask (held back meanwhile) answers; then lets it answer. */
    static void leaveBeforeTheAnswer(MainActivity main, int row) throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this first task waiting
        // on hold keeps any task the drawer row starts queued behind it.
        CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // An interrupt just ends the wait; the swallowed exception only releases the
                // executor early.
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        drawer(main, row);
        // Row 0 is Home, and it is shown while the row's task is still queued.
        drawer(main, 0);
        hold.countDown();
        // done is queued behind the row's task, so it counts down only after that task's
        // background work ran; the await gives up after 20 seconds and fails the test.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // idle() then runs whatever the task posted to the main thread, and Home must still be the
        // shown fragment afterwards.
        idle();
        assertTrue(shown(main) instanceof FragmentCategories);
    }

    @Test
    public void aboutTheMunicipality() {
        MainActivity main = launch();
        colourHeadings(main);
        drawer(main, 11);
        // The page's HTML must carry its heading styled with #1565c0, the colour expected after
        // colourHeadings(main).
        String html = page((WebView) shown(main).getView().findViewById(R.id.webView1));
        assertTrue(html, html.contains("<h2 style=\"color:#1565c0\">O gminie</h2>") && html.contains("z zamkiem i kanałem żeglownym"));
    }

    @Test
    public void contactSectionsAndTelLinks() {
        MainActivity main = launch();
        drawer(main, 12);
        ListView list = ((ListFragment) shown(main)).getListView();
        // The contact list has ten rows mixing section headers and entries; row 0 is a header
        // whose icon text is "!".
        assertEquals(10, list.getAdapter().getCount());
        View section = list.getAdapter().getView(0, null, list);
        assertEquals("! Telefony alarmowe", text(section, R.id.icon) + " " + text(section, R.id.title));

        View police = list.getAdapter().getView(2, null, list);
        assertEquals("Policja", text(police, R.id.title));
        assertEquals("Komenda Powiatowa, ul. Jana Pawła II 1", text(police, R.id.description));
        TextView number = (TextView) police.findViewById(R.id.numer);
        // Both numbers in "997 lub 89 600 90 01" become tel: links, and the joining word does not;
        // the spans come back in text order.
        assertEquals("997 lub 89 600 90 01", number.getText().toString());
        List<String> links = new ArrayList<String>();
        for (URLSpan span : ((Spanned) number.getText()).getSpans(0, number.length(), URLSpan.class))
            links.add(span.getURL());
        assertEquals("[tel:997, tel:89 600 90 01]", links.toString());
    }

    @Test
    public void peopleRowsWithRoleNameAndPhoto() {
        MainActivity main = launch();
        drawer(main, 13);
        ListView list = ((ListFragment) shown(main)).getListView();
        assertEquals("[Jan Kowalski, Anna Nowak, Piotr Wiśniewski, Maria Zielińska]", texts(list, R.id.name).toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Burmistrz", text(row, R.id.role));
        // The person's HTML page stays hidden in the row.
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility()); // the person page's HTML
        // the thumbnail temp/peoples_thumb_burmistrz.png (64 px), not the 48 px blank placeholder
        ImageView photo = (ImageView) row.findViewById(R.id.icon);
        // The thumbnail loads asynchronously, so the test polls until the drawable is a 64 px wide
        // bitmap, which tells the stored photo apart from the 48 px placeholder.
        assertTrue(waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64));
    }

    @Test
    public void documentsShareOneFragment() {
        MainActivity main = launch();
        drawer(main, 14);
        // Rows 14, 15 and 16 all show the same FragmentDocs instance and only change the document
        // its WebView loads.
        Fragment docs = shown(main);
        assertTrue(docHtml(docs).contains("<h2>Jednostki miejskie</h2>"));
        drawer(main, 15);
        assertSame(docs, shown(main));
        assertTrue(docHtml(docs).contains("<h2>Ważne dokumenty</h2>"));
        // rotated: recreated from its arguments and saved state, it shows the same document
        Fragment again = new FragmentDocs();
        again.setArguments(docs.getArguments());
        again.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(docs));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, again, "fragmentDocs").commitNow();
        docs = again;
        assertTrue(docHtml(docs).contains("<h2>Ważne dokumenty</h2>"));
        drawer(main, 16);
        assertTrue(docHtml(docs).contains("<h2>Organizacje</h2>"));
    }

    private static String docHtml(Fragment docs) {
        // Reads the HTML last passed to the fragment's WebView through loadDataWithBaseURL.
        return shadowOf((WebView) docs.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }}
