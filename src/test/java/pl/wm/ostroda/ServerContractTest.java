package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.other.Operations;

/** The guide server's answers as the app's own code requests and reads them (paths ServerTest does not take). */
public class ServerContractTest extends GuideTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String comm = MetadataInfo.appID(context);
    private final String md5 = Operations.md5(comm).substring(5, 15);

    /** FragmentNews' request: GET .../news/app/{md5}/last/{last}/comm/{comm}. */
    private HttpResponse news(String key, String last) throws Exception {
        return new DefaultHttpClient().execute(new HttpGet(
                "https://updates.example/applications/update/news/app/" + key + "/last/" + last + "/comm/" + comm));
    }

    private List<NewsModel> parsed(HttpResponse response) throws Exception {
        assertEquals(200, response.getStatusLine().getStatusCode());
        JSONArray array = new JSONArray(EntityUtils.toString(response.getEntity()));
        List<NewsModel> items = new ArrayList<NewsModel>();
        for (int i = 0; i < array.length(); i++)
            items.add(new NewsModel(array.getJSONObject(i)));
        return items;
    }

    @Test
    public void newsAfterLastParseWholeInNewsModelOrder() throws Exception {
        List<NewsModel> all = parsed(news(md5, "0"));
        assertTrue(all.size() > 2);
        boolean removed = false;
        for (NewsModel n : all) {
            // visible is set only after the last key (description) was read
            assertTrue("news " + n.id + " stopped parsing early", n.visible);
            assertNotNull(n.photo_path);
            removed |= n.removed == 1;
        }
        assertTrue(removed);
        int last = all.get(1).update_date;
        int expected = 0;
        for (NewsModel n : all)
            if (n.update_date > last)
                expected++;
        List<NewsModel> newer = parsed(news(md5, String.valueOf(last)));
        assertTrue(expected > 0 && expected < all.size());
        assertEquals(expected, newer.size());
        for (NewsModel n : newer)
            assertTrue(n.update_date > last);
    }

    @Test
    public void wrongAppKeyIsRefused() throws Exception {
        String wrong = Operations.md5(comm + "x").substring(5, 15);
        // FragmentPomoc reads the body whatever the status
        HttpResponse check = new DefaultHttpClient().execute(new HttpPost(
                "http://updates.example/applications/update/check/app/" + wrong + "/time/0/comm/" + comm));
        assertNotEquals(200, check.getStatusLine().getStatusCode());
        assertFalse(new JSONObject(EntityUtils.toString(check.getEntity(), "ISO-8859-2")).getBoolean("check"));
        // FragmentNews parses only a 200
        assertNotEquals(200, news(wrong, "0").getStatusLine().getStatusCode());
    }

    /** DownloaderThread must get FileNotFoundException (error_try_later), never a body to copy over the DB. */
    @Test
    public void downloadOfAnotherNameIsNotFound() throws Exception {
        URLConnection conn = new URL("http://guide-files.example/mobile/db_" + comm + "_other.db").openConnection();
        conn.setUseCaches(false);
        try {
            conn.getInputStream().close();
            throw new AssertionError("a body was served for a file the server does not hold");
        } catch (FileNotFoundException expected) {
        }
    }
}
