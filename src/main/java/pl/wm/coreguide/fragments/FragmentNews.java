/*
 * Lists news items, starting with those cached in the user database and then refreshing from a
 * server. onCreate loads the cached list and last_id, builds the hash for the request URL and sets
 * an adapter. onCreateView shows a downloading label when the cache is empty and always starts
 * PobieranieElementow. That task writes each received item to the database in the background. If
 * anything arrived, it then reloads the list and swaps the adapter on the main thread, and it
 * hides the label or shows a no-news message. Rows collapse or expand their description through
 * each item's visible flag unless isAlwaysExpand is set.
 */
package pl.wm.coreguide.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.models.NewsModel;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;

public class FragmentNews extends ListFragment {
	
	/**
	 * The layout must contain a TextView with id info_download, which onCreateView uses for status
	 * text.
	 */
	private int lista = R.layout.list;

	TextView infoDownload;
	ArrayAdapter<NewsModel> adapter;
	ArrayList<NewsModel> news;
	/**
	 * Optional row layout for the adapter; null keeps the adapter's own view_row_news.
	 */
	private Integer row ;
	DatabaseControlUserReadOnly db_user;
	/**
	 * When id_comm is not given, onCreate falls back to the app ID from metadata.
	 */
	String id_comm, md5Hex, last_id;
	/**
	 * When true, rows always show their description, with no arrow and no toggling.
	 */
	boolean isAlwaysExpand=false;
	
	/**
	 * The framework recreates fragments through this no-argument constructor.
	 */
	public FragmentNews(){
		
	}
	
	@Deprecated	
	public FragmentNews(String id_comm){
		super();
		this.id_comm=id_comm;
	}
	@Deprecated
	public FragmentNews(String id_comm, int lista){
		this(id_comm);
		this.lista=lista;
	}
	@Deprecated
	public FragmentNews(String id_comm, int lista, Integer row){
		this(id_comm, lista);
		this.row=row;
	}
	
	/**
	 * Each constructor calls the previous one and sets one more field.
	 */
	public FragmentNews(int lista){
		this();
		this.lista=lista;
	}
	
	public FragmentNews(int lista, Integer row){
		this(lista);
		this.row=row;
	}
	
	public FragmentNews(int lista, Integer row, boolean isAlwaysExpand){
		this(lista, row);
		this.isAlwaysExpand=isAlwaysExpand;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		db_user =new DatabaseControlUserReadOnly(getActivity());
		news=db_user.getAllNews();
		last_id=db_user.getVersionEventNews2("News");
	
		if(id_comm==null){
			id_comm=MetadataInfo.appID(getActivity());
		}
		md5Hex = Operations.md5(id_comm);
		// Only ten characters, indexes 5 through 14, of the hash go into the request URL.
		md5Hex=md5Hex.substring(5,15);
		//setna adapter z newsami obecnymi w bazie
		if(row!=null)
			adapter=new PunktyListAdapter(getActivity(), news, row);
		else
			adapter=new PunktyListAdapter(getActivity(), news);
		
		
		setListAdapter(adapter);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	
		View view = inflater.inflate(lista, container, false);
		infoDownload=(TextView)view.findViewById(R.id.info_download);
		//jesli nie ma newsów w ogóle to info ze pobieramy newsy
		if(news.size()==0){
				//ja pobieram wiec daj info ze pobieram
				infoDownload.setVisibility(View.VISIBLE);
				infoDownload.setText(getResources().getString(R.string.download_news));
			
		}
		//KIEDYKOLWIEK POBIERAMY, 
		new PobieranieElementow().execute("");
		
		return view;
	}

	private class PobieranieElementow extends AsyncTask<String, Void, Void>{

		/**
		 * Stays null when the request throws or returns a non-200 status.
		 */
		JSONArray received;
		String url;
		boolean error=false;
		@Override
		protected Void doInBackground(String... arg0) {
			try
				{
					// The request URL carries the hash, last_id and id_comm.
					url= "https://updates.example/applications/update/news/app/"+md5Hex+"/last/"+last_id+"/comm/"+id_comm;
		            HttpClient hc = new DefaultHttpClient();
		            HttpGet get = new HttpGet(url);
		            HttpResponse rp = hc.execute(get);
		            // A non-200 response leaves received null and error false, so it is handled as
		            // "nothing new".
		            if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		            {
		            		String result=EntityUtils.toString(rp.getEntity());
				            received = new JSONArray(result);
				            // Items are stored one by one, so a parse failure partway leaves the
				            // earlier ones saved and sets error.
				            for(int i=0;i<received.length(); i++)
				            {
					            JSONObject json = received.getJSONObject(i);
					            NewsModel newsItem=new NewsModel(json);
					            db_user.addNews(newsItem);
				            }
		            		
		        	}
		        }catch (Exception e){ 
		        	error=true;
		        } 
			
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			// infoDownload is null when no view was created, and a detached fragment has no activity
			// or resources, so nothing is updated then.
			if(infoDownload!=null && isAdded())
				if(!error)
				{
					//ja pobieralem newsy to dodaj co pobralem do bazy, zamien i kaz wyrenderowac
						if(received!=null && received.length() >0){
							//updatuj version na 2 zeby wiedziec ze pobieralem
								db_user.updateVersionEventNews("2");
								// The list is read back from the database, not taken from
								// received, so cached and new items appear together.
								news=db_user.getAllNews();
								if(row!=null)
									adapter=new PunktyListAdapter(getActivity(), news, row);
								else
									adapter=new PunktyListAdapter(getActivity(), news);
								if(isAdded())
									setListAdapter(adapter);
						}
						
						// Example: a successful request with nothing new and 3 cached items hides
						// the label; with 0 cached it shows error_no_news.
						if(news.size()>0)
							infoDownload.setVisibility(View.GONE);
						else
							infoDownload.setText(getResources().getString(R.string.error_no_news));
							
					
					
				}
				else if(news.size()==0)
				{
					// After an error the cached list stays as it is; a message appears only when
					// it is empty.
					infoDownload.setText(getResources().getString(R.string.error_no_news));
				}
				
				
		}
	}
	

	private class PunktyListAdapter extends ArrayAdapter<NewsModel> {
			/**
			 * The same list given to ArrayAdapter, so click handlers change the visible flag on
			 * the items shown.
			 */
			private ArrayList<NewsModel> items;
			private int row=R.layout.view_row_news;
			public PunktyListAdapter(Context context, ArrayList<NewsModel> items) {
				super(context, 0, items);
				this.items = items;
			}
			
			public PunktyListAdapter(Context context, ArrayList<NewsModel> items, int row) {
				this(context, items);
				this.row=row;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
	         View v = convertView;
	         final ViewHolder holder;
	         final NewsModel rowItem = items.get(position);
	         // Views are looked up once per inflated row and kept in its tag for reuse.
	         if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(
	                  Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(row, null);
	            holder = new ViewHolder();
	            
	            holder.tytul = (TextView) v.findViewById(R.id.title);
	            holder.data = (TextView) v.findViewById(R.id.date);
	            holder.lead=(TextView)v.findViewById(R.id.description);
	            holder.read_more = (TextView) v.findViewById(R.id.read_more);
	            // zwin is looked up only for collapsible rows, and is read only under the same
	            // condition.
	            if(!isAlwaysExpand)
	            	holder.zwin= (ImageView)v.findViewById(R.id.arrow);
	            holder.belka=(LinearLayout) v.findViewById(R.id.belka_rozwijana);
	            holder.belka_opis=(LinearLayout) v.findViewById(R.id.description_belka);
	            v.setTag(holder);
	         } else {
	            holder = (ViewHolder) v.getTag();
	         }
	         if (rowItem != null) {
	         	holder.data.setText(rowItem.getData());
	     		holder.tytul.setText(rowItem.title);
	     		holder.lead.setText(rowItem.lead);
	     		
	     		// read_more may be absent from the row layout; when present it is tagged with the
	     		// row's item.
	     		if(holder.read_more!=null)
	     			holder.read_more.setTag(rowItem);
	     		
	     		
	     		if(!isAlwaysExpand)
	     		{
	     			// visible true means collapsed: down arrow and hidden description.
	     			if(rowItem.visible)
		     		{	
		         		holder.zwin.setImageResource(R.drawable.arrow2_d);
		         		holder.belka_opis.setVisibility(View.GONE);
		         	}
		         	else
		         	{
		         		holder.zwin.setImageResource(R.drawable.arrow2_u);
		         		holder.belka_opis.setVisibility(View.VISIBLE);
		         	}
	     		}
	         	
	         	
	         	
	     		if(holder.read_more!=null)
	     		{
		     		// The link appears only past 80 characters; 81 shows it, 80 hides it.
		     		if(rowItem.description.length()>80)
		     			holder.read_more.setVisibility(View.VISIBLE);
		     		else
		     			holder.read_more.setVisibility(View.GONE);
	     		}
	         	
	     		
	     		if(!isAlwaysExpand)
		     		holder.belka.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if(items.get(position).visible)
			         		{	
				         		items.get(position).visible=false;
				         	
				         		holder.zwin.setImageResource(R.drawable.arrow2_u);
				         		holder.belka_opis.setVisibility(View.VISIBLE);
			         		}
				         	else
				         	{
				         		items.get(position).visible=true;
				         		holder.zwin.setImageResource(R.drawable.arrow2_d);
				         		holder.belka_opis.setVisibility(View.GONE);
				         	}
						}
					});
		     		
	         }
	         return v;
	   }
	}
	
	/**
	 * Row view references held in each row's tag by getView.
	 */
	static class ViewHolder {
	    TextView tytul,lead, data, read_more;
	    ImageView zwin;
	    LinearLayout belka,  belka_opis;
	}
	
	
}
