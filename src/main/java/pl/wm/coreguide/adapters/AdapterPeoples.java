/*
 * Binds a list of String arrays to two row layouts: an array whose first element equals "header"
 * in any case becomes a section row, and every other array becomes a person row. getView picks the
 * branch through getItemViewType. Each branch inflates its layout once, caches the views for its
 * id list in a holder set as the view's tag, and then copies array elements from index 1 onward
 * into those views in id order.
 */
package pl.wm.coreguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.wm.coreguide.R;

public class AdapterPeoples extends ArrayAdapter<String[]>
{
	private ArrayList<String[]> items;

	private int TYPE_SECTION = 0;
	private int TYPE_OBIEKT = 1;
	private LayoutInflater vi;
	int resourceHeader = R.layout.people_section;
	int resourceRow = R.layout.people_person;
	/**
	 * View i shows the element at index i+1, so every array needs one more element than its id
	 * list; for example {"header","Board"} puts "Board" in R.id.title.
	 */
	int[] viewsHeader =
	{ R.id.title };
	int[] viewsRow =
	{ R.id.role, R.id.name };
	Context context;
	DisplayImageOptions options;

	public AdapterPeoples (Context context, ArrayList<String[]> items)
	{
		super(context, 0, items);
		this.items = items;
		this.context = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AdapterPeoples (Context context, ArrayList<String[]> items_list, int header, int row, int[] viewsHeader, int[] viewsRow)
	{
		super(context, 0, items_list);
		this.context = context;
		items = items_list;
		resourceHeader = header;
		resourceRow = row;
		this.viewsHeader = viewsHeader;
		this.viewsRow = viewsRow;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only this constructor builds image options: the blank drawable shows while loading and
		// on failure, and images are cached on disk.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnFail(R.drawable.blank)
				.showImageOnLoading(R.drawable.blank)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount ()
	{
		return items.size();
	}

	@Override
	public int getViewTypeCount ()
	{
		return 2;
	}

	@Override
	public int getItemViewType (int position)
	{
		// An array such as {"person","Chair","Name"} is a person row; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return items.get(position)[0].equalsIgnoreCase("header") ? TYPE_SECTION : TYPE_OBIEKT;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{

		String[] item = items.get(position);
		return getItemViewType(position) == TYPE_SECTION ? getSectionView(position, convertView, parent, item) : getObiektView(position, convertView, parent, item);

	}

	public View getSectionView (int position, View convertView, ViewGroup parent, String[] item)
	{
		SectionViewHolder holder = null;
		if (convertView == null)
		{
			holder = new SectionViewHolder();

			convertView = vi.inflate(resourceHeader, null);
			// Passing null listeners still marks the header clickable, so it takes its own presses
			// and the list does not report them as item clicks; the long-click call likewise makes
			// it long-clickable, which the next line undoes.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);

			holder.section = new View[viewsHeader.length];
			for (int i = 0; i < viewsHeader.length; i++)
			{
				holder.section[i] = convertView.findViewById(viewsHeader[i]);
			}
			convertView.setTag(holder);
		} else
		{
			// The list only recycles a view into the same view type, so this tag is a
			// SectionViewHolder.
			holder = (SectionViewHolder) convertView.getTag();
		}
		for (int i = 0; i < holder.section.length; i++)
		{
			View view = holder.section[i];
			if (view instanceof TextView)
			{
				((TextView) holder.section[i]).setText(item[i + 1]);
			}
		}

		return convertView;
	}

	public View getObiektView (int position, View convertView, ViewGroup parent, String[] item)
	{
		ItemViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ItemViewHolder();

			convertView = vi.inflate(resourceRow, null);

			holder.item = new View[viewsRow.length];
			for (int i = 0; i < viewsRow.length; i++)
			{
				holder.item[i] = convertView.findViewById(viewsRow[i]);
			}
			convertView.setTag(holder);
		} else
		{
			holder = (ItemViewHolder) convertView.getTag();
		}
		for (int i = 0; i < holder.item.length; i++)
		{
			View view = holder.item[i];
			if (view instanceof TextView)
			{
				((TextView) holder.item[i]).setText(item[i + 1]);
			} else
			{
				if (view instanceof ImageView)
				{
					// ImageLoader loads the file named by the array element from the app's temp
					// folder asynchronously; views that are neither TextView nor ImageView are
					// left unchanged.
					ImageLoader.getInstance().displayImage("file://data/data/"+context.getPackageName()+"/temp/" + item[i + 1], (ImageView) view, options);
				}
			}
		}

		return convertView;
	}

	public static class SectionViewHolder
	{
		public View[] section;
	}

	public static class ItemViewHolder
	{
		public View[] item;
	}
}
