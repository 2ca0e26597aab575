/*
 * Shows one community's description page. The city row passed in at creation picks which HTML text
 * is read from the read-only database. That text is rendered in a WebView whose client calls back
 * here when a YouTube link is tapped, which opens the player activity.
 */
package pl.wm.coreguide.district;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.widget.MyWebViewClient;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

public class FragmentCommInfo extends Fragment implements MyWebViewClient.OnYoutubeUrlClicked {

	String[] city;
	String text;
	
	/**
	 * The row is kept as a Serializable in the arguments, so it survives recreation of the
	 * fragment and onCreate can read it back from there.
	 */
	public static final FragmentCommInfo newInstance(String[] city){
		FragmentCommInfo f = new FragmentCommInfo();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("city", city);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		city = (String[]) getArguments().get("city");
		// Index 0 of the row is the community code; the code "0" is passed to the lookup as null
		// instead of as a string.
		text = db.getAboutCommunity(city[0].equalsIgnoreCase("0") ? null : city[0]);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_gmina, container, false);
		WebView webView = (WebView) v.findViewById(R.id.webText);
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView image_title = (ImageView) v.findViewById(R.id.image_title);
		
		// The WebView is optional in the layout; without it the text is never shown, but the title
		// and the image still are.
		if(webView != null){
			MyWebViewClient mWVClient = new MyWebViewClient();
			mWVClient.setOnYoutubeUrlClicked(this);
			webView.setWebViewClient(mWVClient);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
		}

		title.setText(city[1]);
		// The image is looked up by name, so the code "12" needs a drawable named comm_12.
		image_title.setImageResource(Operations.getImageFromResourceByName(getActivity(), "comm_"+city[0]));
		
		return v;
	}

	@Override
	public void onClickedUrl(String videoId) {
		Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
		
		intent.putExtra("video_id", videoId);
		// With the no-history flag, the player is not kept on the back stack once the user leaves
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

}
