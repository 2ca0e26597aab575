/*
 * Shows one event without a program as an HTML page in a WebView. onCreate loads the event from
 * the read-only database by id, and after recreation the id comes from saved state. onCreateView
 * builds the page from the event's HTML description, adding its name as a heading and its photo at
 * the end. The WebView's client reports YouTube links to onClickedUrl, which opens the player
 * activity.
 */
package pl.wm.coreguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.events.CGEventObject;
import pl.wm.coreguide.widget.MyWebViewClient;
import pl.wm.coreguide.youtube.YouTubePlayerActivity;

public class FragmentNoProgram extends Fragment  implements MyWebViewClient.OnYoutubeUrlClicked{


	private CGEventObject event;
	private String eventId;
	
	WebView webView;
	
	public FragmentNoProgram(){
		
	}
	/**
	 * The id is saved under "event_id" in onSaveInstanceState, so a fragment recreated through the
	 * empty constructor still finds its event.
	 */
	public FragmentNoProgram(String id){
		this();
		this.eventId=id;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			eventId=savedInstanceState.getString("event_id");
		}
		//pobierz wydarzenie
		DatabaseControlReadOnly db=new DatabaseControlReadOnly(getActivity());
		event=db.getEvent(eventId);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.view_event_noprogram, container, false);
		webView=(WebView)v.findViewById(R.id.webView);
		String html=event.description;
		
		String img="<img src=\""+event.photo_path+"\" style=\"max-width:100%; height:auto\">";
		String title="<h2>"+event.name+"</h2>";
		// Example: "<html><body>Text</body></html>" becomes "<html><h2>Name</h2>Text<img
		// …></html>", dropping the body tags; a description ending right at "</body>" splits into
		// one part and is wrapped whole instead.
		String[] top=html.split("<body>");
		if(top.length==2){
			String[] bottom=top[1].split("</body>");
			if(bottom.length==2){
				html=top[0]+title+bottom[0]+img+bottom[1];
				
			}
			else
				html=title+html+img;
		}
		else
			html=title+html+img;
		
	
		
		
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		myWebViewClient.setOnYoutubeUrlClicked(this);
		webView.setWebViewClient(myWebViewClient);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // positions scrollbar at edge of screen 
		
		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("event_id", eventId);
	}
	@Override
	public void onClickedUrl(String url_id) {
		Intent i=new Intent(getActivity(), YouTubePlayerActivity.class);
		i.putExtra("video_id", url_id);
		// With NO_HISTORY the player is not kept in the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
	}
}
