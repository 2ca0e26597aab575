/*
 * Runs the news update off the main thread and reports to a FragmentCallback on the main thread.
 * doInBackground builds the request from the three parameters and stores each received JSON object
 * through DatabaseControlUserReadOnly. It then returns the full stored list. onPostExecute passes
 * that list and the change flag to the callback unless the task was cancelled.
 */
package pl.wm.coreguide.news;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

/**
 * News sync in the background, as FragmentNews does it: execute(md5Hex, lastId, idComm) fetches the
 * news newer than lastId, saves them to the user database and hands back every stored news item,
 * or null on an error. change is true when anything arrived.
 */
public class AsyncDownloadData extends AsyncTask<String, Void, ArrayList<NewsModel>> {

	private Operations.FragmentCallback callback;
	private DatabaseControlUserReadOnly db_user;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private boolean change = false;

	public AsyncDownloadData(Operations.FragmentCallback callback, Context context) {
		this.callback = callback;
		this.db_user = new DatabaseControlUserReadOnly(context);
	}

	@Override
	protected ArrayList<NewsModel> doInBackground(String... params) {
		try {
			// params[0], [1] and [2] go into the path in that order. execute must get all three,
			// or the index error is caught below and null is returned.
			String url = "https://updates.example/applications/update/news/app/" + params[0] + "/last/" + params[1] + "/comm/" + params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpResponse rp = hc.execute(new HttpGet(url));
			// A reply other than 200 counts as "nothing new".
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONArray received = new JSONArray(EntityUtils.toString(rp.getEntity()));
				for (int i = 0; i < received.length(); i++)
					db_user.addNews(new NewsModel(received.getJSONObject(i)));
				if (received.length() > 0) {
					// Only a non-empty reply updates the stored news version and sets change.
					db_user.updateVersionEventNews("2");
					change = true;
				}
			}
			// Also reached on a non-200 reply, so the callback still gets the stored news with
			// change false.
			return db_user.getAllNews();
		} catch (Exception e) {
			// Any failure, whether network, JSON or database, ends in null, which the callback
			// must handle.
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<NewsModel> result) {
		if (!isCancelled() && callback != null)
			callback.onTaskDone(result, change);
	}
}
