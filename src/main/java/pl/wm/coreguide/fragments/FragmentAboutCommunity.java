/*
 * Shows a community description as HTML in a WebView, with an optional header image from a
 * drawable resource. onCreate reads the description text from the read-only database using idComm,
 * and onCreateView then renders it, so the text is ready before the view is built. YouTube links
 * tapped in the page come back through onClickedUrl, which opens the player activity.
 */
package pl.wm.coreguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.widget.MyWebViewClient;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

public class FragmentAboutCommunity extends Fragment implements
		MyWebViewClient.OnYoutubeUrlClicked {

	/**
	 * Drawable resource id for the header image; 0 (the default) or any negative value means no
	 * image is shown.
	 */
	private int drawablePic;
	private String idComm;
	private String text;

	public FragmentAboutCommunity() {

	}

	public FragmentAboutCommunity(int drawablePic) {
		this();
		this.drawablePic = drawablePic;
	}

	public FragmentAboutCommunity(int drawablePic, String idComm) {
		this(drawablePic);
		this.idComm = idComm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get text from database
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		// Stays null when nothing is found, and onCreateView then leaves the WebView empty.
		text = db.getAboutCommunity(idComm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is looked up by name at runtime; getIdentifier returns 0 when no "view_comm"
		// layout exists, and that case falls back to the built-in layout.
		int lay_id = getResources().getIdentifier("view_comm", "layout",
				(getActivity().getPackageName()));
		if (lay_id == 0)
			lay_id = R.layout.activity_ogminie;

		View view = inflater.inflate(lay_id, container, false);

		// Object Picture
		ImageView head_icon = (ImageView) view
				.findViewById(R.id.object_desc_obrazek);

		// html base to text
		WebView webView = (WebView) view.findViewById(R.id.webView1);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		myWebViewClient.setOnYoutubeUrlClicked(this);
		webView.setWebViewClient(myWebViewClient);
		if (text != null) {
			webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		if (drawablePic > 0) {
			ImageLoader.getInstance().displayImage(
					"drawable://" + drawablePic, head_icon);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clear image memory cache
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onClickedUrl(String url_id) {
		Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
		intent.putExtra("video_id", url_id);
		// With NO_HISTORY the player is not kept on the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
}
