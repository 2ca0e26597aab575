package pl.wm.coreguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.main.Podkategoria;

/**
 * Rows of the subcategory filter dialog: marker icon, name and a check box showing status. A row
 * click flips status in the caller's array itself, so the caller reads the choice from it.
 */
public class AdapterForDialog extends BaseAdapter {

	private Podkategoria[] objects;
	private LayoutInflater vi;

	/**
	 * resource is not used; every row is list_filtr_row.
	 */
	public AdapterForDialog(Context context, int resource, Podkategoria[] objects) {
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.objects = objects;
	}

	public Podkategoria[] getSubcategories() {
		return objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder viewHolder;
		if (row == null) {
			viewHolder = new ViewHolder();
			row = vi.inflate(R.layout.list_filtr_row, null);
			viewHolder.icon = (ImageView) row.findViewById(R.id.icon);
			viewHolder.title = (TextView) row.findViewById(R.id.title);
			viewHolder.check = (CheckBox) row.findViewById(R.id.zaznacz);
			// The row takes the tap, so the box only shows the status.
			viewHolder.check.setClickable(false);
			viewHolder.check.setFocusable(false);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		final Podkategoria pod = objects[position];
		viewHolder.title.setText(pod.name);
		viewHolder.icon.setImageResource(pod.marker);
		viewHolder.check.setChecked(pod.status);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pod.status = !pod.status;
				viewHolder.check.setChecked(pod.status);
			}
		});
		return row;
	}

	@Override
	public int getCount() {
		return objects.length;
	}

	@Override
	public Object getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView title;
		ImageView icon;
		CheckBox check;
	}
}
