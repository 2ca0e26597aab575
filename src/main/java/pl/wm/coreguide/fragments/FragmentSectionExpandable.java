/*
 * Lists the objects of one category as an expandable list, grouped by the subcategories the user
 * has selected, and lets the user change that selection in a dialog. updateView runs in onCreate,
 * before any view exists: it loads the subcategory selection and queries the objects.
 * onActivityCreated then attaches the adapter and restores which groups are expanded. The
 * selection is kept in two arrays, the working one and the last confirmed one, which are saved
 * through ManagerPunktow and reloaded in onResume when that shared state marks a new map. Expanded
 * groups are remembered by subcategory id in a static list, so they survive recreation of the
 * fragment.
 */
package pl.wm.coreguide.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.adapters.AdapterExpandable;
import pl.wm.coreguide.adapters.AdapterForDialog;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.ObjectAll;
import pl.wm.coreguide.main.Podkategoria;
import pl.wm.coreguide.metadatainfo.MetadataInfo;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.widget.AnimatedExpandableListView;

public class FragmentSectionExpandable extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{

    private AnimatedExpandableListView listView;
    private AdapterExpandable adapter;
    DatabaseControlReadOnly db;
    String in;
    /**
     * -1 means the layout's own background is kept.
     */
    int background = -1;
    int row = R.layout.view_row_attraction_section;
    int section = R.layout.view_row_attraction_section;
    /**
     * 1 expands every group and 2 collapses every group on the next doWithList; any other value
     * restores the saved expansion. After 1 or 2 is applied the value is reset to 0, so it acts
     * once.
     */
    int status = 0;
    List<GroupItem> items;
    AdapterForDialog adapterDialog;
    AlertDialog.Builder builder;
    AlertDialog alert;
    ListView list_dialog;
    /**
     * Working selection edited by the dialog; update_late holds the last confirmed selection,
     * which Cancel restores.
     */
    Podkategoria[] update;
    Podkategoria[] update_late;
    /**
     * Static, so it is shared by every instance and kept while the process lives; it holds the ids
     * of expanded subcategories, not group positions.
     */
    public static List<String> idsExpand = new ArrayList<String>();
    /**
     * Request code for the object screen started from onChildClick.
     */
    private static final int REQUEST_EVENT = 333;
    
    public FragmentSectionExpandable()
    {}
    
    public FragmentSectionExpandable(int row, int section)
    {
    	this();
    	this.row = row;
    	this.section = section;
    }
    
    public FragmentSectionExpandable(int row, int section, int status)
    {
    	this(row,section);
    	this.status = status;
    }

    public FragmentSectionExpandable(int row, int section, int status, int background)
    {
    	this(row,section,status);
    	this.background = background;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            View v = inflater.inflate(R.layout.list_expandable, container, false);
            listView = (AnimatedExpandableListView) v.findViewById(R.id.listView);
            listView.setOnGroupClickListener(this);
            listView.setOnChildClickListener(this);
            if(background!=-1)
            {
            	View vi = v.findViewById(R.id.background);
            	vi.setBackgroundResource(background);
            }
            
            startInfoAnimationIfNeed(v);
            return v;
    }

    private void startInfoAnimationIfNeed(View v) {
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The counter lives in the activity's private preferences. It starts at 0 and shows the
		// hint while it is at most 5, so the hint appears on the first six views and the stored
		// value then stays at 6.
		int times = sharedPref.getInt("TIMES", 0);
		if(times<=5)
		{
			View info = v.findViewById(R.id.info);
			info.setVisibility(View.VISIBLE);
		    Animation animFadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		    info.startAnimation(animFadeout);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    times++;
		    editor.putInt("TIMES", times);
		    editor.commit();
		}
	}

	public void updateView() {

        in = getArguments().getString("in");
        db = new DatabaseControlReadOnly(getActivity(),in);    	
        db.inCommunity(MetadataInfo.gminaLong(getActivity()), MetadataInfo.gminaLat(getActivity()));
		// The selection is loaded only once per instance. If ManagerPunktow already holds one,
		// that is reused; otherwise both arrays come from the database by separate calls, not one
		// shared reference, because the dialog changes update while update_late must keep the
		// confirmed values.
		if(update==null)
		{
			if(ManagerPunktow.pobierzAkty())
			{
				update = ManagerPunktow.getIdiki();
				update_late = ManagerPunktow.getIdikiOld();
			}
			else
			{
	        	update = db.getSubcategories(in);
	        	update_late = db.getSubcategories(in);
			}
			
	    	ManagerPunktow.zapiszIdiki(update);
	    	ManagerPunktow.zapiszIdikiOld(update_late);
			adapterDialog = new AdapterForDialog(getActivity(),R.layout.list,update);

		}
		String idiki = "";
    	// Joins the ids of the selected subcategories with commas and drops the trailing comma.
    	// For example, selected ids 3 and 7 give "3,7," and then "3,7"; with nothing selected the
    	// filter is empty.
    	for(Podkategoria pod : ManagerPunktow.getIdiki())
    	{
    		if(pod.status)
    			idiki+=pod.id+",";
    	}
    	if(idiki.length()>0)
			idiki = idiki.substring(0, idiki.length()-1);
    	// ObjectAll.items is static and is filled here with the same filter as the adapter's
    	// groups.
    	ObjectAll.items = db.getAllObjectForCategoryFiltr(in,idiki);
		items = db.getAllObjectForExpandableAdapter(in,idiki);
        adapter = new AdapterExpandable(getActivity(),items,in,section,row);
          
       
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	// The adapter was built in onCreate, but the list view exists only after onCreateView, so
    	// it is attached here.
    	listView.setAdapter(adapter);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        if(listView != null)
            changeListIndicatorPositio(width - 50, width -10);
    	doWithList(status);
    }
    
    @SuppressLint("NewApi")
	private void changeListIndicatorPositio(int left, int right) {
        // Before JELLY_BEAN_MR2 only absolute bounds exist; from then on the relative variant is
        // used, which follows layout direction.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            listView.setIndicatorBounds(left, right);
        }
        else
        {
            listView.setIndicatorBoundsRelative(left, right);
        }
    }
    
	private void doWithList(int status) {
		if(status==1)
		{
			rozwin();
			this.status = 0;
		}
		else if(status==2)
		{
			zwin();
			this.status = 0;
		}
		else
		{
			// Groups exist only for selected subcategories, in the order of update, so pos counts
			// selected entries only. With statuses true, false, true, the third subcategory's id
			// maps to group 1.
			for(String expandedId : idsExpand)
			{
				int pos = 0;
				for(Podkategoria pod : update)
				{
					if(pod.status)
					{
						if(pod.id.equalsIgnoreCase(expandedId))
						{
							listView.expandGroup(pos);
						}
						pos++;
					}
				}
			}
		}
	}

	public void filterSelection()
	{
		// Only one dialog is built at a time; a call while it is showing does nothing.
		if(alert==null||!alert.isShowing())
		{
			builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(getResources().getString(R.string.check_subcategory));
	        // The buttons get null listeners here and real ones in onShow. Setting a listener
	        // directly on the button stops the automatic dismiss, so the dialog can stay open
	        // after Clear or a rejected Confirm.
	        builder.setAdapter(adapterDialog, null);
	        builder.setPositiveButton(getResources().getString(R.string.confirm),null);
	        builder.setNeutralButton(getResources().getString(R.string.clean), null);
	        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
	        alert = builder.create();
	        alert.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
					neutral.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Clear unticks every subcategory and rebinds a new adapter to the
							// dialog's list so the checkboxes redraw; the dialog stays open.
							for(int i =0;i<update.length;i++)
				            {
				            	update[i].status = false;
				            }
							adapterDialog = new AdapterForDialog(getActivity(),R.layout.list,update);
							adapterDialog.notifyDataSetChanged();
							list_dialog.setAdapter(adapterDialog);
						}
					});
					Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					positive.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirm requires at least one ticked subcategory; otherwise a toast
							// is shown and the dialog stays open.
							boolean akcept = false;
							for(Podkategoria el : adapterDialog.getSubcategories())
							{
								if(el.status)
								{
									akcept = true;
									break;
								}
							}
							if(akcept)
							{
								alert.dismiss();
								// The working selection becomes the confirmed one and is saved,
								// with the map flagged through zapiszMape(true), before the list
								// is rebuilt.
								for(int i =0;i<update.length;i++)
								{
									update_late[i].status = update[i].status;
								}
								ManagerPunktow.zapiszIdiki(update);
								ManagerPunktow.zapiszIdikiOld(update_late);
								ManagerPunktow.zapiszMape(true);
								odswiezEkran();
							}
							else
							{
								Toast.makeText(getActivity(), getResources().getString(R.string.error_check_subcategory), Toast.LENGTH_SHORT).show();
							}
							
						}
					});
					Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
					negative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancel, like closing the dialog below, restores the working
							// selection from the last confirmed one.
							for(int i =0;i<update.length;i++)
				            {
				            	update[i].status = update_late[i].status;
				            	alert.dismiss();
				            }
			           
						
						}
					});
				}
			});
	        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					for(int i =0;i<update.length;i++)
		            {
		            	update[i].status = update_late[i].status;
		            	alert.dismiss();
		            }
		       
					
				}
			});
	        // Taken after create and before show, so the Clear handler can swap the adapter on
	        // this list.
	        list_dialog = alert.getListView();
	        alert.show();
		}
	}

	@Override
	public void onResume()
	{	
		// new_map is set outside this class. When it is set, the list, its expansion and both
		// selection arrays are reloaded from ManagerPunktow, and the flag is cleared so the reload
		// happens only once.
		if(ManagerPunktow.pobierzAkty()&&ManagerPunktow.new_map)
		{
	    	String idiki = "";
	    	for(Podkategoria pod : ManagerPunktow.getIdiki())
	    	{
	    		if(pod.status)
	    			idiki+=pod.id+",";
	    	}
			// idiki is empty after Clear in a dialog still open on resume.
			if(idiki.length()>0)
				idiki = idiki.substring(0, idiki.length()-1);
	    	ObjectAll.items = db.getAllObjectForCategoryFiltr(in,idiki);
			items = db.getAllObjectForExpandableAdapter(in,idiki);
	        adapter = new AdapterExpandable(getActivity(),items,in,section,row);
			adapter.notifyDataSetChanged();
	        listView.setAdapter(adapter);
	        doWithList(status);
			// The arrays are reloaded after doWithList has used the old update to map ids to
			// groups.
			update = ManagerPunktow.getIdiki();
			update_late = ManagerPunktow.getIdikiOld();
			adapterDialog = new AdapterForDialog(getActivity(),R.layout.list,update);
			ManagerPunktow.new_map = false;
		}
		super.onResume();
	}

	public void odswiezEkran() {
    	String idiki = "";
    	for(Podkategoria pod : ManagerPunktow.getIdiki())
    	{
    		if(pod.status)
    			idiki+=pod.id+",";
    	}
		// Unlike updateView, this drops the last character without checking length, so at least
		// one subcategory is expected to be selected.
		idiki = idiki.substring(0, idiki.length()-1);
    	ObjectAll.items = db.getAllObjectForCategoryFiltr(in,idiki);
		items = db.getAllObjectForExpandableAdapter(in,idiki);
        adapter = new AdapterExpandable(getActivity(),items,in,section,row);
		adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        doWithList(status);		
	}
	

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The groups are the selected subcategories only, in the order of update (as in doWithList).
		Podkategoria pod = null;
		// Walks update, counting selected entries, until the count reaches groupPosition.
		for (int i = 0, pos = 0; pod == null; i++)
			if (update[i].status && pos++ == groupPosition)
				pod = update[i];
        if (listView.isGroupExpanded(groupPosition)) {
	        listView.collapseGroupWithAnimation(groupPosition);
	        idsExpand.remove(pod.id);
	    } else {
	    	listView.expandGroupWithAnimation(groupPosition);
	    	idsExpand.add(pod.id);
	    }
	    // Returning true consumes the click, so only the animated expand or collapse above runs
	    // and idsExpand stays in step with the list.
	    return true;
	}

	public void zwin() {
		// Before onCreateView there is no list, and nothing changes.
		if(listView!=null)
		{
			listView.collapseAll();
			idsExpand.clear();
		}
		
	}

	public void rozwin() {
		if(listView!=null)
		{
			listView.expandAll();
			// Rebuilds idsExpand so it names every selected subcategory, matching a list in which
			// every group is expanded.
			idsExpand.clear();
			for(Podkategoria pod : update)
				if(pod.status)
					idsExpand.add(pod.id);
		}
		
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
        GroupItem groupItem = items.get(groupPosition);
        Obiekt item = groupItem.items.get(childPosition);
	    Intent intent = new Intent();
	    // The screen is named by class name within this package, and all values are passed as
	    // strings. position comes from Operations, derived from both indexes and the groups.
	    intent.setComponent(new ComponentName(getActivity().getPackageName(), "pl.wm.core.fragments.ActivityObjects"));
	    intent.putExtra("title", item.getTitle());
	    intent.putExtra("image", item.getImagePath());
	    intent.putExtra("id", Integer.toString(item.getId()));
	    intent.putExtra("view_type", Integer.toString(item.getViewType()));
	    intent.putExtra("in", in);
	    intent.putExtra("user", "false");
	    intent.putExtra("position", Operations.getPositionObjectExpandable(items, childPosition, groupPosition));
	    this.startActivityForResult(intent, REQUEST_EVENT);
		return false;
	}
	
    
}
