package pl.wm.ostroda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.wm.coreguide.api.APPClient;
import pl.wm.coreguide.api.UpdateService;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The test plumbing: the server stand-in reached by the app's host names, and the data link. */
public class ServerTest extends GuideTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String comm = MetadataInfo.appID(context);
    private final String md5 = Operations.md5(comm).substring(5, 15);

    @Test
    public void updateCheckThroughRetrofit() throws Exception {
        assertEquals("9032f31f2d", md5);
        assertTrue(retrofitCheck("0"));
        assertFalse(retrofitCheck(String.valueOf(servedVersion())));
    }

    @Test
    public void updateCheckThroughApacheHttp() throws Exception {
        String url = "http://updates.example/applications/update/check/app/" + md5 + "/time/0/comm/" + comm;
        HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url));
        assertTrue(new JSONObject(EntityUtils.toString(response.getEntity(), "ISO-8859-2")).getBoolean("check"));
    }

    @Test
    public void newsOverHttps() throws Exception {
        String url = "https://updates.example/applications/update/news/app/" + md5 + "/last/0/comm/" + comm;
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        assertEquals(200, response.getStatusLine().getStatusCode());
        JSONArray news = new JSONArray(EntityUtils.toString(response.getEntity()));
        assertTrue(news.length() > 0);
        assertTrue(news.getJSONObject(0).getString("title").length() > 0);
    }

    @Test
    public void databaseDownloadAndDataLink() throws Exception {
        URLConnection conn = new URL("http://guide-files.example/mobile/db_" + MetadataInfo.databaseName(context) + ".db").openConnection();
        assertEquals(served().length(), conn.getContentLength());
        conn.getInputStream().close();
        assertEquals(new File(context.getApplicationInfo().dataDir).getCanonicalPath(),
                new File("data/data/" + context.getPackageName()).getCanonicalPath());
    }

    private File served() {
        return new File(System.getProperty("guide.server.files"), "mobile/db_" + MetadataInfo.databaseName(context) + ".db");
    }

    private long servedVersion() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served().getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try (Cursor c = db.rawQuery("SELECT MAX(number_version) FROM version", null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    private boolean retrofitCheck(String version) throws Exception {
        final Object[] result = new Object[1];
        APPClient.getUpdateService().isUpdateDatabase(md5, version, comm, new Callback<UpdateService.UpdateResult>() {
            @Override
            public void success(UpdateService.UpdateResult r, Response response) {
                result[0] = r.isUpdateAvaiable();
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper();
        if (!(result[0] instanceof Boolean))
            throw new AssertionError("update check: " + result[0]);
        return (Boolean) result[0];
    }
}
