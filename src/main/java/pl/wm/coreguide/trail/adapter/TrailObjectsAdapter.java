/*
 * Binds a list of CGTrailObject to rows inflated from a layout given by the caller. The ViewHolder
 * looks up its three views once, and onBindViewHolder fills them from the object at each position.
 * The list is held by reference, so its owner must notify the adapter after changing it.
 */
package pl.wm.coreguide.trail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.utilities.CGResourceUtils;

/**
 * Trail rows: name, length and the trail's thumbnail from temp/.
 */
public class TrailObjectsAdapter extends RecyclerView.Adapter<TrailObjectsAdapter.ViewHolder> {

    private List<CGTrailObject> trailObjects;
    private int rowLayoutId;
    private Context context;

    public TrailObjectsAdapter(List<CGTrailObject> trailObjects, int rowLayoutId, Context context) {
        this.trailObjects = trailObjects;
        this.rowLayoutId = rowLayoutId;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView length;
        ImageView icon;

        public ViewHolder(View v) {
            super(v);
            // The layout passed as rowLayoutId must contain these three ids; otherwise the fields
            // stay null and binding throws.
            title = (TextView) v.findViewById(R.id.row_tytul);
            length = (TextView) v.findViewById(R.id.row_odleglosc);
            icon = (ImageView) v.findViewById(R.id.row_ikona_mala);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CGTrailObject t = trailObjects.get(position);
        holder.title.setText(t.getName());
        // A null length is shown as empty text, so a recycled row never keeps the previous trail's
        // length.
        holder.length.setText(t.getLength() == null ? "" : t.getLength());
        // Runs on every bind, including recycled rows, with a 100x100 size request for the path
        // from imageName.
        holder.icon.setImageBitmap(CGResourceUtils.bitmapForPath(context, t.imageName(), 100, 100));
    }

    @Override
    public int getItemCount() {
        return trailObjects.size();
    }
}
