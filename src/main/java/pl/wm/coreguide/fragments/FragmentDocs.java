package pl.wm.coreguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.widget.MyWebViewClient;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

/**
 * Shows a document's HTML from the database; YouTube links open the in-app player and long clicks
 * are consumed.
 */
public class FragmentDocs extends Fragment implements MyWebViewClient.OnYoutubeUrlClicked {

	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_docs, container, false);

		// Find webView
		webView = (WebView) view.findViewById(R.id.webView);
		
		// Set video listener
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		myWebViewClient.setOnYoutubeUrlClicked(this);
		webView.setWebViewClient(myWebViewClient);
		
		// Consume long clicks to prevent from copy text from web view
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// The document is loaded from the "id" argument, which update(id) keeps current, also when
		// the view is recreated with saved state.
		String[][] doc = (new DatabaseControlReadOnly(getActivity()))
				.getDocument(getArguments().getString("id"));
		loadData(doc);
		return view;
	}

	/**
	 * Without an attached activity, doc stays null and the example text is shown instead.
	 */
	public void update(int id) {
		getArguments().putString("id", Integer.toString(id));
		FragmentActivity fragmentActivity = getActivity();
		String[][] doc = null;
		if (fragmentActivity != null)
			doc = (new DatabaseControlReadOnly(fragmentActivity))
					.getDocument(Integer.toString(id));
		loadData(doc);
	}

	/**
	 * Load data into webView variable and set Settings.
	 * 
	 * @param html
	 */
	private void loadData(String[][] html) {
		// Only the first cell, html[0][0], is displayed. Null or empty results fall back to the
		// example text.
		if (html != null && html.length > 0 && webView != null) {
			
			// Set video listener
			MyWebViewClient myWebViewClient = new MyWebViewClient();
			myWebViewClient.setOnYoutubeUrlClicked(this);
			webView.setWebViewClient(myWebViewClient);

			// Set layout
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			// Load data
			webView.loadDataWithBaseURL(null, html[0][0], "text/html", "UTF-8",
					null);

			// Set scrollbars
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		} else if (webView != null) {
			webView.loadDataWithBaseURL(null, getResources()
					.getString(R.string.example_text), "text/html", "UTF-8",
					null);
		}
	}

	@Override
	public void onClickedUrl(String url_id) {
		Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
		intent.putExtra("video_id", url_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
}
