/*
 * Lists a map cluster's objects as single-line text rows. ArrayAdapter inflates and recycles each
 * row, then its text is replaced with element [1] of that row's String array.
 */
package pl.wm.coreguide.clustering;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the dialog listing a cluster's objects: row i is data.get(i), shown by its title ([1]).
 */
public class AdapterMultiplePoints extends ArrayAdapter<String[]> {

	/**
	 * res is not used; every row is android.R.layout.simple_list_item_1.
	 */
	public AdapterMultiplePoints(Context context, int res, List<String[]> data) {
		super(context, android.R.layout.simple_list_item_1, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1 is a single TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position)[1]);
		return row;
	}
}
