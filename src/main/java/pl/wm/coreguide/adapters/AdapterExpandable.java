/*
 * Backs an animated expandable list in which each GroupItem is a header, its section, with a list
 * of Obiekt children. Group rows show the section's picture and title; child rows show title,
 * distance and a thumbnail read from a file in the app's temp directory, falling back to a
 * placeholder chosen by the numeric category name. The constructor sets the static name and
 * application context before decoding that placeholder, because the placeholder decoder reads both
 * and the file decoder reads the context. Ids are plain positions.
 */
package pl.wm.coreguide.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.main.GroupItem;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.other.Operations;
import pl.wm.coreguide.widget.AnimatedExpandableListView;

public class AdapterExpandable extends
		AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private int header = R.layout.view_row_attraction_section;
	private int row = R.layout.view_row_attraction_object;
	private LayoutInflater inflater;
	private List<GroupItem> items;
	/**
	 * Static, so the newest instance's name and context are the ones every instance's decoders
	 * use.
	 */
	private static String name;
	static Context context;
	
	Bitmap defa;

	/**
	 * name must be a numeric string, or the placeholder decode throws NumberFormatException.
	 */
	public AdapterExpandable(Context context, List<GroupItem> items, String name) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		AdapterExpandable.name = name;
		AdapterExpandable.context = context.getApplicationContext();
		defa = AdapterExpandable.decodeSampledBitmapFromResourceBrakObrazka(
				name, 100, 100);

	}
	
	public AdapterExpandable(Context context, List<GroupItem> items, String name, int header, int row) {
		this(context,items,name);
		this.header = header;
		this.row = row;
	}
	
	private static class ChildHolder {
		public TextView title;
		public TextView distance;
		public ImageView picture;
	}
	
	private static class GroupHolder {
		public TextView section;
		public ImageView picture;
	}
	
	@Override
	public Obiekt getChild(int groupPosition, int childPosition) {
		// GroupItem exposes its children through the public items list; positions out of range
		// throw IndexOutOfBoundsException.
		return items.get(groupPosition).items.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, e.g. the first child of every group has id 0.
		return childPosition;
	}
	
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Obiekt item = getChild(groupPosition, childPosition);

		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			// Inflating against parent with attachToRoot false keeps the root's layout parameters
			// from XML while leaving the list to add the view.
			convertView = inflater.inflate(row,
					parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.row_tytul);
			holder.distance = (TextView) convertView
					.findViewById(R.id.row_odleglosc);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.row_ikona_mala);
			convertView.setTag(holder);
		} else holder = (ChildHolder) convertView.getTag();

		holder.title.setText(item.getTitle());
		
		// Uses the default locale, so 3.06 shows as "3.1 km", or "3,1 km" where a comma is the
		// decimal mark.
		holder.distance.setText(String.format("%.1f",item.getLenght())+" km");

		// Decoded again on every bind with a sample size aimed at 100 by 100 pixels; null when the
		// file is missing or unreadable, which selects the placeholder.
		Bitmap temp = AdapterExpandable.decodeSampledBitmapFromResource(
				item.getImagePath(), 100, 100);

		if (temp != null) {
			holder.picture.setImageBitmap(temp);
		} else holder.picture.setImageBitmap(defa);

		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return items.get(groupPosition).items.size();
	}

	@Override
	public GroupItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItem item = getGroup(groupPosition);

		GroupHolder holder;
		if(convertView==null){
			holder = new GroupHolder();
			convertView = inflater.inflate(header, parent,
					false);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.obrazek);
			holder.section = (TextView) convertView
					.findViewById(R.id.section);
			convertView.setTag(holder);
		}else holder = (GroupHolder)convertView.getTag();

		// Both values come from the group's section and are rebound on each call, so a recycled
		// group view shows the right section.
		holder.picture.setImageResource(item.section.getShagow());
		holder.section.setText(item.section.getTitle());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Positions serve as ids, so an id identifies a slot rather than a particular item.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so child clicks are delivered for all rows.
		return true;
	}
	
	public static Bitmap decodeSampledBitmapFromResourceBrakObrazka(
			String filename, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only the dimensions in options, which calculateInSampleSize then
		// compares with reqWidth and reqHeight.
		options.inJustDecodeBounds = true;
		// The static category number picks one of six mini drawables for 1 to 6; any other number
		// decodes nothing.
		switch (Integer.valueOf(name)) {
		case 1:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_nocleg, options);
			break;
		case 2:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_gastro, options);
			break;
		case 3:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_handel, options);
			break;
		case 4:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_woda, options);
			break;
		case 5:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_lad, options);
			break;
		case 6:
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_ciekawe, options);
			break;

		}

		// Calculate inSampleSize
		options.inSampleSize = Operations.calculateInSampleSize(
				options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap bitmap = null;
		// Must pick the same drawable as the first switch, since the sample size came from its
		// dimensions; outside 1 to 6 the result stays null.
		switch (Integer.valueOf(name)) {
		case 1:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_nocleg, options);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_gastro, options);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_handel, options);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_woda, options);
			break;
		case 5:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_lad, options);
			break;
		case 6:
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mini_ciekawe, options);
			break;
		}

		return bitmap;

	}

	public static Bitmap decodeSampledBitmapFromResource(String filename,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The path is "data/data/" + package name + "/temp/" + filename; for package pkg and file
		// img.png it reads data/data/pkg/temp/img.png.
		BitmapFactory.decodeFile(
				"data/data/" + context.getPackageName() + "/" + "temp/"
						+ filename, options);

		// Calculate inSampleSize
		options.inSampleSize = Operations.calculateInSampleSize(
				options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// BitmapFactory.decodeFile returns null when the file cannot be decoded, and the caller
		// then shows defa.
		return BitmapFactory.decodeFile(
				"data/data/" + context.getPackageName() + "/" + "temp/"
						+ filename, options);
	}

}
