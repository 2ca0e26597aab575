/*
 * Shows the details of one object as a page of ActivityObjects. newInstance stores the list-level
 * Obiekt in the arguments; onCreate uses its id and view type to load the full OpisObiektu from
 * the read-only database. onCreateView fills the views from that description and creates a
 * GPSTracker, which onResume and onPause start and stop. The host activity drives favourites, maps
 * and navigation through the public methods, and a tap on the image casts the host back to
 * ActivityObjects to open the gallery.
 */
package pl.wm.core.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.activity.MapaActivity;
import pl.wm.coreguide.activity.MapaLakeActivity;
import pl.wm.coreguide.activity.MapaTrailActivity;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.lokalizacja.GPSTracker;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.OpisObiektu;
import pl.wm.coreguide.other.ImageFactory;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.user.DatabaseControlUserReadOnly;
import pl.wm.ostroda.R;

public class FragmentObjects extends Fragment implements View.OnClickListener
{

	/**
	 * Full description loaded in onCreate; every later method reads it, so calls made before
	 * onCreate see null.
	 */
	OpisObiektu obiekt_opisywany;
	DatabaseControlReadOnly db;
	DatabaseControlUserReadOnly db_user;
	/**
	 * Created in onCreateView; onResume and onPause need it to exist, which holds because the view
	 * is created before the fragment resumes.
	 */
	GPSTracker gps;
	
	public static final FragmentObjects newInstance(Obiekt object) {
		FragmentObjects f = new FragmentObjects();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("object", object);
		f.setArguments(bdl);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		db = new DatabaseControlReadOnly(getActivity());
		db_user = new  DatabaseControlUserReadOnly(getActivity());
		Obiekt obiekt = (Obiekt)getArguments().get("object");
		// The database lookup takes the id and the view type as decimal strings.
		obiekt_opisywany = db.getObject(Integer.toString(obiekt.getId()), Integer.toString(obiekt.getViewType()));
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View convert = inflater.inflate(R.layout.view_object_description, container,false);  
		TextView numer_telefonu = (TextView) convert.findViewById(R.id.object_desc_numer);
		TextView opis = (TextView) convert.findViewById(R.id.object_desc_opis);
		TextView adres = (TextView) convert.findViewById(R.id.object_desc_adres);
		TextView title = (TextView) convert.findViewById(R.id.object_desc_title);
		TextView toCenter = (TextView) convert.findViewById(R.id.toCenter);
		TextView toYou = (TextView) convert.findViewById(R.id.toYou);
		TextView category = (TextView) convert.findViewById(R.id.category);
		
		TextView www = (TextView) convert.findViewById(R.id.object_desc_www);
		TextView email = (TextView) convert.findViewById(R.id.object_desc_email);
		
		ImageButton search = (ImageButton)convert.findViewById(R.id.search);
				
		ImageView obrazek = (ImageView) convert.findViewById(R.id.object_desc_obrazek);
		// The category icon of the object's main category is shown while the image loads and when
		// the URL is empty.
		Drawable stub = ImageFactory.getInstance().getImageCategory(obiekt_opisywany.getMainOId(), getActivity());

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(stub).showImageForEmptyUri(stub).cacheOnDisk(true).build();
		// The "/n/" path segment of the media URL is swapped for the signature string resource,
		// e.g. ".../n/a.jpg" becomes ".../<signature>/a.jpg".
		ImageLoader.getInstance().displayImage(obiekt_opisywany.getMediaUrl().replace("/n/", "/" +getResources().getString(R.string.signature) +"/"),obrazek,options);
		CharSequence emailText = obiekt_opisywany.getEmailWithColor("#BA070D");
		CharSequence wwwText = obiekt_opisywany.getWWWWithColor("#BA070D"); 
		// A null email or website leaves that view as laid out, with no click handler.
		if(emailText != null)
		{
			email.setVisibility(View.VISIBLE);
			email.setText(emailText);
			email.setOnClickListener(this);
		}
		if(wwwText != null)
		{
			www.setVisibility(View.VISIBLE);
			www.setText(wwwText);
			www.setOnClickListener(this);
		}
		
		adres.setText(obiekt_opisywany.getAdres());
		title.setText(obiekt_opisywany.getTitle());
		// Without a phone number the number row is hidden entirely.
		if(obiekt_opisywany.getPhoneNumber()!=null)
		{
			CharSequence num = obiekt_opisywany.getPhoneNumerWithColor("#BA070D");
			numer_telefonu.setText(num);
			numer_telefonu.setOnClickListener(this);
		}
		else
		{
			numer_telefonu.setVisibility(View.GONE);
		}
		
		// The literal text "NULL" in any case marks an object without an image. The search button
		// is then hidden and the image does not open the gallery.
		if(obiekt_opisywany.getMediaUrl().equalsIgnoreCase("NULL"))
			search.setVisibility(View.GONE);
		else
			obrazek.setOnClickListener(this);
		
		
		opis.setText(obiekt_opisywany.getSpannedDescription());
		category.setText(obiekt_opisywany.getSubcategory());
		// Distance to the municipality centre, whose longitude and latitude come from string
		// resources and are passed in that order.
		toCenter.setText(TextUtils.concat("Od centrum gminy: ",obiekt_opisywany.getDistanceTo(db.getCenterCommunity(getResources().getString(R.string.gmina_longitude),getResources().getString(R.string.gmina_latitude)))));
		toYou.setText("Od twojej lokalizacji: ---");
		// The tracker is given the "toYou" view and the description, and the placeholder "---"
		// stays until it writes there.
		gps= new GPSTracker(getActivity(), toYou, obiekt_opisywany);
		
		
		return convert;
	}
	
	public OpisObiektu getOpisObiektu()
	{
		return obiekt_opisywany;
	}
	
	/**
	 * Toggles the object in the user's saved points and returns the state the menu should show.
	 * The result is true whenever the object was absent beforehand, even if addMyPoint returns
	 * false; the toast appears only on success.
	 */
	public boolean addToFavourites()
	{
		boolean isFavourite = false;
		if(db_user.isInUserObjects(obiekt_opisywany))
		{
			Toast.makeText(getActivity(), "Usunięto z ulubionych", Toast.LENGTH_SHORT).show();
			db_user.deleteMyPoint(obiekt_opisywany);
		}
		else
		{
			isFavourite = true;
			if(db_user.addMyPoint(obiekt_opisywany))
				Toast.makeText(getActivity(), "Dodano do ulubionych", Toast.LENGTH_SHORT).show();
		}
		
		return isFavourite;
	}
	
	/**
	 * Chooses a map by view type. Type 3 opens the trail map with the stored coordinates, and type
	 * 2 opens the lake map with its extents. Any other type opens the point map, which takes
	 * longitude and latitude as strings, a marker id and the description.
	 */
	public void showMap()
	{
		Intent intent;
		if(obiekt_opisywany.getViewType()==3)
		{
	    	intent = new Intent(getActivity(), MapaTrailActivity.class);
	    	intent.putExtra("id",obiekt_opisywany.getId());
	    	intent.putExtra("coordinates", obiekt_opisywany.getCoordinates());
		    intent.putExtra("title", obiekt_opisywany.getTitle());
		}
		else if(obiekt_opisywany.getViewType()==2)
		{
	    	intent = new Intent(getActivity(), MapaLakeActivity.class);
	    	intent.putExtra("id", obiekt_opisywany.getId());
	    	intent.putExtra("longitude", obiekt_opisywany.getLongitude());
	    	intent.putExtra("latitude", obiekt_opisywany.getLatitude());
	    	intent.putExtra("length", obiekt_opisywany.getMaxLength());
	    	intent.putExtra("szer", obiekt_opisywany.getMaxSzer());
		    intent.putExtra("title", obiekt_opisywany.getTitle());
		}
		else
		{
	    	intent = new Intent(getActivity(), MapaActivity.class);
	    	intent.putExtra("longitude", Double.toString(obiekt_opisywany.getLongitude()));
	    	intent.putExtra("latitude", Double.toString(obiekt_opisywany.getLatitude()));
	    	intent.putExtra("title", obiekt_opisywany.getTitle());
	    	intent.putExtra("description", obiekt_opisywany.getOpis());
	    	intent.putExtra("type", 0);
	    	intent.putExtra("in", "1");
	    	intent.putExtra("marker", obiekt_opisywany.getMarkerId());
		}
    	
    	startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
		    case R.id.object_desc_obrazek:
		    	ActivityObjects activityObjects = (ActivityObjects) getActivity();
		    	activityObjects.showGallery(null);
		    	break;
			// The stored number string is parsed as-is into the dial intent's data.
			case R.id.object_desc_numer:
				if(obiekt_opisywany.getPhoneNumber()!=null)
				{
					Intent intent_rozmowa = new Intent(Intent.ACTION_DIAL);
					intent_rozmowa.setData(Uri.parse(obiekt_opisywany.getPhoneNumber()));
		            startActivity(intent_rozmowa);
				}
				break;
			case R.id.object_desc_email:
				// A mailto URI with the object's address opens a chooser among mail apps.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",obiekt_opisywany.getEmail(), null));
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
				break;
			case R.id.object_desc_www:
				Intent wwwIntent = new Intent(Intent.ACTION_VIEW);
				wwwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				wwwIntent.setData(Uri.parse(obiekt_opisywany.getWWW()));
				startActivity(wwwIntent);
				break;
		}
	}

	/**
	 * A missing description reports type 3, which makes ActivityObjects hide the navigate action.
	 */
	public int getViewType() {
		return obiekt_opisywany!=null ? obiekt_opisywany.getViewType() : 3; 
	}
	
	public void navigate() 
	{
		// Latitude goes first here, the opposite of the point-map extras.
		Operations.startNavigation(Double.toString(obiekt_opisywany.getLatitude()), Double.toString(obiekt_opisywany.getLongitude()), null, getActivity());		
	}
	
	@Override
	public void onResume() 
	{
		gps.startUsingGPS();
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		gps.stopUsingGPS();
		super.onPause();
	}
	
	@Override
	public void onStop() 
	{
		// Frees cached bitmaps once the page is no longer visible.
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}

	
}
