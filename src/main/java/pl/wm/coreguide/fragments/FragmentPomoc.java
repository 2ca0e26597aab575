/*
 * Shows an HTML help text with tappable links and checks in the background whether an update
 * exists, changing a button's text when one does. onCreate builds the check URL from the database
 * version and the app id, so it must run before onCreateView, which starts a new check each time
 * the view is created. The background task posts the request, reads the reply as JSON and returns
 * true only when its "check" field is true and no step failed.
 */
package pl.wm.coreguide.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;

public class FragmentPomoc extends Fragment{
	
	/**
	 * HTML set through the one-argument constructor; the empty constructor leaves it null.
	 */
	String text;
	Button aktualizacja;
	String url;
	
	public FragmentPomoc()
	{
		
	}

	public FragmentPomoc(String text)
	{
		this();
		this.text = text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
		String database_version = db.getVersion();
		String id_comm = MetadataInfo.appID(getActivity());
		// The ten hex characters at indexes 5 to 14 of the MD5 of the app id go into the URL,
		// together with the database version and the full app id.
		String md5Hex = Operations.md5(id_comm).substring(5, 15);
		url = "http://updates.example/applications/update/check/app/"+md5Hex+"/time/"+database_version+"/comm/"+id_comm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_pomoc, container, false);
		TextView opis = (TextView) rootView.findViewById(R.id.pomoc_opis);
		aktualizacja = (Button)rootView.findViewById(R.id.txt_aktualizacja);
		new SprawdzCzyIstniejeAktualizacja().execute(url);
		opis.setText(Html.fromHtml(text));
		// Without this movement method the links in the HTML would render but not react to taps.
		opis.setMovementMethod(LinkMovementMethod.getInstance());
		return rootView;
	}

	/**
	 * Takes effect only after onCreateView has found the button; before that the call is ignored.
	 */
	public void setText(String text)
	{
		if(aktualizacja!=null)
		aktualizacja.setText(text);
	}
	
	private class SprawdzCzyIstniejeAktualizacja extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... urls) {
			InputStream is = null;
			// wynik holds the parsed answer and blad records any failure; both must end in the
			// right state for true to be returned.
			boolean wynik = false;
			boolean blad = false;
			try
			{
				
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(urls[0]);
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    is = entity.getContent();
			}
			catch(IOException e)
			{
				// After a failed request, is stays null, so reading it below throws and the second
				// catch turns that into false.
				blad = true;
				e.printStackTrace();
			}
		   try
		   {
			   // The reply is decoded as ISO-8859-2 with an 8-character buffer, and its lines are
			   // joined with newlines before parsing.
			   BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-2"),8);
	    	   StringBuilder reply = new StringBuilder();
	 
	    	   String line = null;
	    	   while ((line = reader.readLine()) != null)
	    	   {
	    		   reply.append(line + "\n");
	    	   }
	    	   is.close();
	    	   String result = reply.toString();
	 
	    	   JSONObject json = new JSONObject(result);
	    	   // Invalid JSON or a missing "check" key throws here, and the catch below turns that
	    	   // into false as well.
	    	   wynik = json.getBoolean("check");
	    	   
		    }
		    catch(Exception e)
		    {
		    		Log.e("log_tag", "Error converting result "+e.toString());
		    		blad = true;
		    }				
		    
			if(wynik&&!blad)
			{
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean value) {
			// Only a positive result changes the button text, and only while the fragment is attached.
			if(value && isAdded())
			{
				if(aktualizacja!=null)
				aktualizacja.setText(getResources().getString(R.string.update_exist));
			}
		}
		
	}
}
