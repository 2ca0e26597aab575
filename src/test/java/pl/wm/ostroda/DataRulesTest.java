/*
 * Checks the rules the screens rely on in the data layer. These cover Operations' text, route,
 * asset and zip helpers, the guide database's version handling and queries, the icon tree,
 * ManagerPunktow's static state and the pruning of news in the user database. Each test starts
 * without a database, so most tests first run copyGuide, and the counts and ids asserted
 * afterwards are tied to the shipped content. key and rows turn result lists into strings, so a
 * single equality check shows the order of sections and objects.
 */
package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.wm.coreguide.database.DataHelperFrirstCreate;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.database.DatabasePreferences;
import pl.wm.coreguide.database.IconNameProvider;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.Item;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.Podkategoria;
import pl.wm.coreguide.main.SectionItem;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DataHelperUser;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

/** Rules of the data layer (Operations, the guide and user databases) that the screens rest on. */
public class DataRulesTest extends GuideTest {

    /**
     * Each test gets a fresh application from Robolectric, so files one test writes into its data
     * folder are not seen by another test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseControlReadOnly db = new DatabaseControlReadOnly(context);

    private void copyGuide() throws Exception {
        // Copies the guide database from the assets into the databases folder; it throws
        // IOException when the target can't be written, which failedCopyIsTriedAgain relies on.
        new DataHelperFrirstCreate(context).copyDataBase();
    }

    /** "S:<title>" for a section, "<id>_<view type>" for an object. */
    private static String key(Item item) {
        // For example, a section titled Noclegi gives "S:Noclegi", and an object with id 2 and
        // view type 3 gives "2_3"; the cast follows isSection, so a non-section Item that isn't an
        // Obiekt would throw ClassCastException.
        return item.isSection() ? "S:" + ((SectionItem) item).getTitle()
                : ((Obiekt) item).getId() + "_" + ((Obiekt) item).getViewType();
    }

    private static List<String> rows(List<? extends Item> items) {
        List<String> rows = new ArrayList<String>();
        for (Item item : items)
            rows.add(key(item));
        return rows;
    }

    @Test
    public void operationsTextRules() {
        // zero-padded lowercase hex, also for leading and inner zero bytes
        assertEquals("00832731e98c486829fc618e71d0b60b", Operations.md5("x83"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Operations.md5(""));
        // Null, the text NULL with spaces around it, and a number that is too short all give null
        // instead of a tel: URI.
        assertNull(Operations.getPhoneNumber(null));
        assertNull(Operations.getPhoneNumber(" NULL "));
        assertNull(Operations.getPhoneNumber("12"));
        // Only the number before the semicolon is used, with its spaces taken out, so "600 200
        // 300; ..." gives tel:600200300; a leading plus is kept, as the next line shows.
        assertEquals("tel:600200300", Operations.getPhoneNumber("600 200 300; 89 600 10 03"));
        assertEquals("tel:+48896001001", Operations.getPhoneNumber("+48 89 600 10 01"));
        // 2025-12-05 12:00 UTC; seconds * 1000 overflows an int
        assertEquals("05.12.2025", Operations.getDateNews(1764936000));
    }

    @Test
    public void routesAreLngLatPairsJoinedByN() {
        // Points are "lng,lat" pairs joined by the letter n; the third chunk "19.9" has no
        // latitude and is dropped, which leaves 2 points.
        List<LatLng> trail = Operations.getTrail("19.9530,53.6980n19.9480,53.7005n19.9").getPoints();
        assertEquals(2, trail.size());
        // The second number of a pair becomes the latitude (53.6980) and the first becomes the
        // longitude (19.9530).
        assertEquals(53.6980, trail.get(0).latitude, 1e-9);
        assertEquals(19.9530, trail.get(0).longitude, 1e-9);
        assertEquals(53.7005, Operations.getLine("19.9530,53.6980n19.9480,53.7005").getPoints().get(1).latitude, 1e-9);
        // Null and the empty string both give an empty polyline instead of an exception.
        assertTrue(Operations.getLine(null).getPoints().isEmpty());
        assertTrue(Operations.getLine("").getPoints().isEmpty());
    }

    @Test
    public void assetIntAndFlatUnzip() throws Exception {
        // A missing asset reads as 0 instead of throwing.
        assertEquals(0, Operations.readAssetInt(context.getAssets(), "no_such_file.txt"));
        File dir = new File(context.getCacheDir(), "unzip");
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pic.zip")));
        // The archive holds a folder entry, a file inside that folder and a top-level file; folder
        // entries get no bytes.
        for (String name : new String[] { "thumbs/", "thumbs/1_1.png", "herb.png" }) {
            zip.putNextEntry(new ZipEntry(name));
            if (!name.endsWith("/"))
                zip.write(name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        String path = dir.getPath() + "/";
        assertTrue(Operations.unpackZip(path, "pic.zip"));
        // Unpacking is flat: thumbs/1_1.png is written as 1_1.png straight into the target folder,
        // its content shows which entry it came from, and no thumbs folder is made.
        assertEquals("thumbs/1_1.png", new String(Files.readAllBytes(new File(dir, "1_1.png").toPath()), "UTF-8"));
        assertTrue(new File(dir, "herb.png").isFile());
        assertFalse(new File(dir, "thumbs").exists());
        // A missing archive gives false instead of an exception.
        assertFalse(Operations.unpackZip(path, "missing.zip"));
    }

    /** db_creation_date.txt newer than the stored version: the asset is copied over the present DB. */
    @Test
    public void newerAssetIsCopiedOverThePresentDatabase() throws Exception {
        // Before any copy there is no database file, and getVersion gives "0" instead of failing.
        assertEquals("0", db.getVersion()); // no DB yet: fail soft
        int shipped = Operations.readAssetInt(context.getAssets(), "db_creation_date.txt");
        copyGuide();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String name = "db_" + MetadataInfo.databaseName(context) + ".db";
        File served = new File(System.getProperty("guide.server.files"), "mobile/" + name);
        // The server's database file replaces the local one directly, without going through the
        // app; its version must be above the shipped one, or the overwrite check below would prove
        // nothing.
        Files.copy(served.toPath(), context.getDatabasePath(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(Long.parseLong(db.getVersion()) > shipped);
        // (a not newer asset keeps it: HomeEventsTest's restart after the download)
        prefs.edit().putInt("current_database_version", shipped - 1).commit();
        copyGuide();
        assertEquals(String.valueOf(shipped), db.getVersion());
        assertEquals(shipped, prefs.getInt("current_database_version", -1));
    }

    /** A copy that fails (here: a folder in the DB's place) leaves the asset's version pending for the next start. */
    @Test
    public void failedCopyIsTriedAgain() throws Exception {
        // A folder at the database's path makes the copy's output fail; mkdirs returns true only
        // when it created the folder, which also shows no database file existed before.
        assertTrue(context.getDatabasePath("db_" + MetadataInfo.databaseName(context) + ".db").mkdirs());
        try {
            copyGuide();
            fail();
        } catch (IOException expected) {
        }
        // After the failed copy the asset still counts as a new version, so the next start tries
        // the copy again.
        assertTrue(DatabasePreferences.isNewDatabaseVersion(context));
    }

    /** Without the manifest's entries (or its whole meta-data block) the defaults are read. */
    @Test
    public void manifestWithoutMetaDataGivesTheDefaults() throws Exception {
        // The shadow package manager hands out its own ApplicationInfo, so changing its metaData
        // changes what MetadataInfo reads next.
        ApplicationInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // An empty bundle has no entries and null has no block at all; both must fall back to the
        // defaults, "db.db" and "0".
        app.metaData = new Bundle();
        assertEquals("db.db", MetadataInfo.databaseName(context));
        app.metaData = null;
        assertEquals("0", MetadataInfo.appID(context));
    }

    /** map_json: a deeper leaf with no icon and no children keeps its parent's icon. */
    @Test
    public void leafWithoutItsOwnIconKeepsTheParents() throws Exception {
        // Leaf is a nested class of IconNameProvider, so it is found by its binary name with '$';
        // the root is built with id "0".
        Class<?> leaf = Class.forName("pl.wm.coreguide.database.IconNameProvider$Leaf");
        Constructor<?> root = leaf.getConstructor(String.class);
        root.setAccessible(true);
        Object tree = root.newInstance("0");
        // check is private and static, hence setAccessible and the null receiver. The JSON gives
        // node a, with id 1 and icon new_nocleg, one child c with id 12 and neither an icon nor
        // children of its own.
        Method check = IconNameProvider.class.getDeclaredMethod("check", JSONObject.class, leaf);
        check.setAccessible(true);
        check.invoke(null, new JSONObject("{'a': {'id': '1', 'icon': 'new_nocleg', 'c': {'id': '12'}}}"), tree);
        Field built = IconNameProvider.class.getDeclaredField("tree");
        built.setAccessible(true);
        // The tree built here is put into the static field so that getIcon reads it; the finally
        // block clears the field so later tests don't see this tree.
        built.set(null, tree);
        try {
            // Asking for leaf 12 under category 1 must give its parent's new_nocleg drawable.
            assertEquals(R.drawable.new_nocleg, IconNameProvider.getIcon(context, "1", "12"));
        } finally {
            built.set(null, null);
        }
    }

    @Test
    public void subcategoriesAreNonEmptyAndFreshAndTheManagerResets() throws Exception {
        copyGuide();
        // Two calls for the same category must return separate objects, so changing one result's
        // status leaves the other unchanged.
        Podkategoria[] first = db.getSubcategories("1");
        Podkategoria[] second = db.getSubcategories("1");
        // In the shipped database category 1 lists subcategories 11 and 12 in that order, each
        // with status true; subcategory 13 is left out because no object belongs to it.
        assertEquals(2, first.length); // 13 Kempingi has no objects
        assertEquals("11", first[0].id);
        assertEquals("12", first[1].id);
        assertTrue(first[0].status);
        assertNotSame(first[0], second[0]);

        // ManagerPunktow keeps these in static fields; after the three saves both new_map and
        // pobierzAkty are true.
        ManagerPunktow.zapiszIdiki(first);
        ManagerPunktow.zapiszIdikiOld(second);
        ManagerPunktow.zapiszMape(true);
        assertTrue(ManagerPunktow.new_map && ManagerPunktow.pobierzAkty());
        // resetManager must clear both flags and null both id arrays, because static state would
        // otherwise carry over into later tests in the same JVM.
        ManagerPunktow.resetManager();
        assertFalse(ManagerPunktow.new_map || ManagerPunktow.pobierzAkty());
        assertNull(ManagerPunktow.getIdiki());
        assertNull(ManagerPunktow.getIdikiOld());
    }

    /** ActivityObjects pages are the objects of the flat list; the clicked row must open its own page. */
    @Test
    public void flatListOrderMatchesTheExpandableChildren() throws Exception {
        copyGuide();
        // Each of categories 1 to 6 is queried with all its listed subcategories joined by commas,
        // for example "11,12" for category 1.
        for (int in = 1; in <= 6; in++) {
            StringBuilder idiki = new StringBuilder();
            for (Podkategoria pod : db.getSubcategories(String.valueOf(in)))
                idiki.append(idiki.length() == 0 ? "" : ",").append(pod.id);
            ArrayList<Item> flat = db.getAllObjectForCategoryFiltr(String.valueOf(in), idiki.toString());
            List<GroupItem> groups = db.getAllObjectForExpandableAdapter(String.valueOf(in), idiki.toString());
            List<Item> pages = new ArrayList<Item>();
            // pages keeps only the objects, in their order, which is the list ActivityObjects
            // pages through.
            for (Item item : flat)
                if (!item.isSection())
                    pages.add(item);
            assertFalse(pages.isEmpty());
            // For child c of group g, getPositionObjectExpandable must give the index of that same
            // object in pages; the check compares keys because the two queries build separate
            // objects.
            for (int g = 0; g < groups.size(); g++)
                for (int c = 0; c < groups.get(g).items.size(); c++)
                    assertEquals(key(groups.get(g).items.get(c)),
                            key(pages.get(Operations.getPositionObjectExpandable(groups, c, g))));
            // getPositionObject turns an index in the flat list, section rows included, into an
            // index among objects only; for example, with rows S, A, B, S, C the index 4 (C) gives
            // 2. The check uses identity because pages was filled from flat.
            for (int p = 0; p < flat.size(); p++)
                if (!flat.get(p).isSection())
                    assertTrue(pages.get(Operations.getPositionObject(flat, p)) == flat.get(p));
        }
        // An empty subcategory string matches nothing, so the list is empty.
        assertTrue(db.getAllObjectForCategoryFiltr("1", "").isEmpty());
    }

    @Test
    public void favouritesListsKeepTheViewTypeAndMinusOneMeansNone() throws Exception {
        copyGuide();
        // "-1" in a slot means that slot holds no ids; three of them give an empty list.
        assertTrue(db.getAllObjectForCategory3User(new String[] { "-1", "-1", "-1" }).isEmpty());
        // Each slot holds comma-joined ids, and the rows come grouped under section headers, each
        // object keeping its own view type, such as 2_3.
        assertEquals(Arrays.asList("S:Noclegi", "1_1", "S:Wypoczynek na lądzie", "2_3", "S:Ciekawe miejsca", "13_1"),
                rows(db.getAllObjectForCategory3User(new String[] { "1,13", "-1", "2" })));
    }

    @Test
    public void searchBindsQuotesAndWildcards() throws Exception {
        copyGuide();
        // "Zamek" finds one object, listed under its Ciekawe miejsca section.
        assertEquals(Arrays.asList("S:Ciekawe miejsca", "13_1"), rows(db.getAllObjectForSearch("Zamek")));
        // The quote and the OR clause are taken as part of the searched text, so the condition is
        // not widened and nothing matches.
        assertTrue(db.getAllObjectForSearch("x' OR '1'='1").isEmpty());
        // % and _ are matched as themselves and not as LIKE wildcards, so they find nothing.
        assertTrue(db.getAllObjectForSearch("%").isEmpty());
        assertTrue(db.getAllObjectForSearch("_").isEmpty());
    }

    @Test
    public void sixCategoryMapsNearAPointOrAll() throws Exception {
        copyGuide();
        // With a null point every object is mapped, as one HashMap per category from 1 to 6.
        List<HashMap<MarkerOptions, String>> all = db.getAllMapObjectSortByCategory(null);
        assertEquals(6, all.size());
        // These are the object counts per category in the shipped database.
        int[] perCategory = { 3, 3, 2, 4, 4, 4 };
        for (int i = 0; i < 6; i++)
            assertEquals("category " + (i + 1), perCategory[i], all.get(i).size());
        assertTrue(all.get(3).containsValue("1_2"));
        // A point far from every object still gives six maps, each of them empty, so callers can
        // index by category whatever the point.
        List<HashMap<MarkerOptions, String>> far = db.getAllMapObjectSortByCategory(new LatLng(52.23, 21.01));
        assertEquals(6, far.size());
        for (HashMap<MarkerOptions, String> map : far)
            assertTrue(map.isEmpty());
    }

    @Test
    public void peopleRowsTakeTheCallersColumnsVerbatim() throws Exception {
        copyGuide();
        // The column strings go into the query as written, so an SQL expression such as this ||
        // concatenation works.
        String[] params = { "role", "person", "'peoples_thumb_' || photo", "description" };
        ArrayList<String[]> people = db.getAllPeople(params, false);
        assertEquals(4, people.size());
        String[] first = people.get(0);
        // Each row has more entries than the four columns requested, and the first entry ("1"
        // here) comes before them.
        assertTrue(first.length > 5); // ActivityPersonDescription reads [1]..[4]
        assertEquals(Arrays.asList("1", "Burmistrz", "Jan Kowalski", "peoples_thumb_burmistrz.png"),
                Arrays.asList(first).subList(0, 4));
        assertTrue(first[4].startsWith("<p>Burmistrz"));
        // With headers turned on two header rows are added, so 4 people become 6 rows; each header
        // is the two-element array "header" plus the group's name.
        ArrayList<String[]> withHeaders = db.getAllPeople(params, true);
        assertEquals(6, withHeaders.size());
        assertEquals(Arrays.asList("header", "Rada Miasta"), Arrays.asList(withHeaders.get(3)));
    }

    /** FragmentNews: removed rows hidden; above 10 rows the 30-day-old ones go, but 10 rows stay. */
    @Test
    public void newsPruningKeepsTenAndHidesRemoved() throws Exception {
        // The user database is copied from its asset, and it already holds news rows 1 and 2.
        new DataHelperUser(context).copyDataBase();
        DatabaseControlUserReadOnly user = new DatabaseControlUserReadOnly(context);
        // stale is 40 days back, past the 30-day limit, and each id goes a further minute back, so
        // id 12 is the oldest.
        int now = (int) (System.currentTimeMillis() / 1000), stale = now - 40 * 86400;
        for (int id = 1; id <= 12; id++) // also replaces the shipped rows 1 and 2
            user.addNews(news(id, stale - id * 60, 0, 100 + id));
        // Row 13 is fresh and has the highest update_date, 500; row 14 is fresh but marked
        // removed.
        user.addNews(news(13, now, 0, 500));
        user.addNews(news(14, now - 60, 1, 7));
        // 500 is the largest update_date among the rows, and getVersionEventNews2 returns it.
        assertEquals("500", user.getVersionEventNews2("News"));

        // 14 rows are stored, 12 of them stale; pruning deletes the 4 oldest stale rows and leaves
        // 10, and hiding the removed row 14 then shows 9, with row 13, the newest, first.
        ArrayList<NewsModel> shown = user.getAllNews(); // 14 rows, 12 stale: 4 go, 10 stay
        assertEquals(9, shown.size());
        assertEquals(13, shown.get(0).id);
        for (NewsModel n : shown)
            assertTrue(n.id != 14);

        // Nine more fresh rows make 19, of which 8 are stale; deleting all the stale rows still
        // leaves 11, above 10, and without the hidden row 14 that shows 10, all of them fresh.
        for (int id = 15; id <= 23; id++) // 19 rows, 8 stale: all stale go, 11 stay
            user.addNews(news(id, now - id, 0, 1));
        shown = user.getAllNews();
        assertEquals(10, shown.size());
        for (NewsModel n : shown)
            assertTrue(n.add_date > now - 30 * 86400);
    }

    /**
     * Builds a news row with the given add date in seconds, removed flag and update_date; its text
     * fields are fixed filler.
     */
    private static NewsModel news(int id, int date, int removed, int updateDate) {
        NewsModel n = new NewsModel(id, date, "News " + id, "<p>" + id + "</p>", "lead", "p.png", "http://x/p.png");
        n.removed = removed;
        n.update_date = updateDate;
        return n;
    }
}
