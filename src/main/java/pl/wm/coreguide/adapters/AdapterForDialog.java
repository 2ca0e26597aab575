/*
 * Shows subcategories as a list dialog whose ticks edit the Podkategoria objects in place.
 * showFilter builds the dialog around two arrays of the same length: update, the working choice
 * that the rows flip, and update_late, the last confirmed choice. The button listeners are set in
 * onShow, once the buttons exist, and replace the builder's default handling, so Clear and a
 * rejected Confirm leave the dialog open. Confirm copies update into update_late and saves both to
 * ManagerPunktow; Cancel or back copies update_late back into update.
 */
package pl.wm.coreguide.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pl.wm.coreguide.R;
import pl.wm.coreguide.main.ManagerPunktow;
import pl.wm.coreguide.main.Podkategoria;

/**
 * Rows of the subcategory filter dialog: marker icon, name and a check box showing status. A row
 * click flips status in the caller's array itself, so the caller reads the choice from it.
 */
public class AdapterForDialog extends BaseAdapter {

	/**
	 * The caller's array itself, so flips made in getView are seen directly by showFilter's
	 * listeners.
	 */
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

	/**
	 * The subcategory dialog of FragmentSectionExpandable.filterSelection, for the plain list and
	 * the map: Clear unticks all and keeps the dialog open, Confirm (with at least one ticked)
	 * stores the choice in ManagerPunktow for the list and the map and runs onConfirm, Cancel
	 * restores the last confirmed choice.
	 */
	public static AlertDialog showFilter(final Context context, final Podkategoria[] update, final Podkategoria[] update_late,
			final Runnable onConfirm) {
		final AdapterForDialog adapterDialog = new AdapterForDialog(context, R.layout.list, update);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.check_subcategory));
		// No item listener is set; taps are handled by each row's own click listener from getView.
		builder.setAdapter(adapterDialog, null);
		// The null listeners are replaced in onShow, which stops a button press from dismissing
		// the dialog by default.
		builder.setPositiveButton(context.getResources().getString(R.string.confirm), null);
		builder.setNeutralButton(context.getResources().getString(R.string.clean), null);
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		final AlertDialog alert = builder.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alert.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unticking alone saves nothing and keeps the dialog open, so the user can
						// pick again.
						for (int i = 0; i < update.length; i++)
							update[i].status = false;
						adapterDialog.notifyDataSetChanged();
					}
				});
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm needs at least one ticked subcategory; with all unticked the
						// error toast shows and the dialog stays open.
						boolean akcept = false;
						for (Podkategoria el : update) {
							if (el.status) {
								akcept = true;
								break;
							}
						}
						if (akcept) {
							// dismiss, not cancel, so the OnCancelListener does not undo the
							// choice just confirmed.
							alert.dismiss();
							// Entries are matched by position, so update and update_late must have
							// the same length and order.
							for (int i = 0; i < update.length; i++)
								update_late[i].status = update[i].status;
							ManagerPunktow.zapiszIdiki(update);
							ManagerPunktow.zapiszIdikiOld(update_late);
							ManagerPunktow.zapiszMape(true);
							// onConfirm runs last, after the choice is stored, so it can read the
							// new selection.
							onConfirm.run();
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.error_check_subcategory), Toast.LENGTH_SHORT).show();
						}
					}
				});
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// cancel() rather than dismiss() so the restore in the OnCancelListener
						// runs, as it does for the back key.
						alert.cancel();
					}
				});
			}
		});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Undoes every flip since the last Confirm. For example, unticking A and ticking B
				// and then cancelling leaves both as last confirmed.
				for (int i = 0; i < update.length; i++)
					update[i].status = update_late[i].status;
			}
		});
		alert.show();
		return alert;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder viewHolder;
		// A recycled row keeps its holder in the tag; only a new row is inflated and has its views
		// looked up.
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
		// The listener is set on every bind, so a recycled row flips the subcategory now at this
		// position, not the one it first showed.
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
		// Rows are identified by their position in the fixed-length array.
		return position;
	}

	static class ViewHolder {
		TextView title;
		ImageView icon;
		CheckBox check;
	}
}
