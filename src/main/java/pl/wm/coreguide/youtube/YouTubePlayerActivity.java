/*
 * Builds a WebView in code, turns on JavaScript for the embed page and sets a WebChromeClient,
 * then passes the activity's pause, resume and destroy on to the WebView. This pauses and resumes
 * the page with the screen and releases the view at the end.
 */
package pl.wm.coreguide.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the YouTube video named by the "video_id" extra in a WebView showing the video's embed
 * page (no YouTube player library is used).
 */
public class YouTubePlayerActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		setContentView(webView);
		webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
