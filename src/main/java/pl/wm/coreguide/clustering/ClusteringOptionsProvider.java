/*
 * Supplies cluster icons to the maps extensions: for a cluster of n markers it draws a blue circle
 * with n in white. The descriptor is cached by n, so the cache grows by one bitmap for each
 * distinct cluster size and lasts as long as the provider.
 */
package pl.wm.coreguide.clustering;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cluster icon: a round badge with the number of markers, centred on the cluster's position. One
 * icon is made per count and reused.
 */
public class ClusteringOptionsProvider implements ClusterOptionsProvider {

	private final Resources resources;
	private final Map<Integer, BitmapDescriptor> icons = new HashMap<Integer, BitmapDescriptor>();

	public ClusteringOptionsProvider(Resources resources) {
		this.resources = resources;
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		int count = markers.size();
		BitmapDescriptor icon = icons.get(count);
		if (icon == null) {
			icon = BitmapDescriptorFactory.fromBitmap(badge(Integer.toString(count)));
			icons.put(count, icon);
		}
		// Anchor 0.5, 0.5 puts the circle's centre, not its bottom edge, on the cluster position.
		return new ClusterOptions().icon(icon).anchor(.5f, .5f);
	}

	private Bitmap badge(String text) {
		float density = resources.getDisplayMetrics().density;
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		// The badge side is the larger of 36 dp and the text width plus 8 dp on each side; at
		// density 2 a one-digit count gives 72 px.
		int size = (int) Math.max(36 * density, textPaint.measureText(text) + 16 * density);

		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.parseColor("#368BB5"));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
		// The baseline is moved by half of descent plus ascent (ascent is negative), which centres
		// the digits vertically in the circle.
		canvas.drawText(text, size / 2f, size / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		return bitmap;
	}
}
