// Stand-in for Google Play services maps (not served by any registry): a view showing a GoogleMap.
// It draws plain shapes: a flat background per map type, areas, lines, a blue dot for the user's
// location, a red dot per marker and a box with the title of the marker whose info window is open.
// A tap on that box is an info-window click; a tap near a marker is a marker click, and when no
// listener takes it the marker's info window opens and the camera centres on it, as on a device.
// The lifecycle calls a hosting screen must forward are accepted; only onDestroy does anything.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final float MARKER_RADIUS_DP = 8;
	private static final float TOUCH_RADIUS_DP = 24;

	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	/**
	 * Only the layout constructor is public here; Play services' MapView also has public ones
	 * taking just a Context, a style or GoogleMapOptions.
	 */
	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, new GoogleMap());
	}

	/** For SupportMapFragment, whose map outlives its views. */
	MapView(Context context, GoogleMap map) {
		this(context, null, map);
	}

	private MapView(Context context, AttributeSet attrs, GoogleMap map) {
		super(context, attrs);
		this.map = map;
		dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * dp);
		setWillNotDraw(false);
		map.attach(this);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.detach(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.cameraChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? 0xFF3B4A2F : 0xFFECE8DC);
		Projection projection = map.getProjection();
		for (Polygon polygon : new ArrayList<Polygon>(map.polygons)) {
			Path path = path(projection, polygon.getPoints(), true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(polygon.getFillColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * dp);
			paint.setColor(polygon.getStrokeColor());
			canvas.drawPath(path, paint);
		}
		for (Polyline polyline : new ArrayList<Polyline>(map.polylines)) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3 * dp);
			paint.setColor(polyline.getColor());
			canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		if (map.getMyLocation() != null) {
			Point p = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			paint.setColor(0xFF2A7DE1);
			canvas.drawCircle(p.x, p.y, 6 * dp, paint);
		}
		Marker open = null;
		for (Marker marker : new ArrayList<Marker>(map.markers)) {
			if (!marker.isVisible())
				continue;
			Point p = projection.toScreenLocation(marker.getPosition());
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, MARKER_RADIUS_DP * dp + dp, paint);
			paint.setColor(0xFFD32F2F);
			canvas.drawCircle(p.x, p.y, MARKER_RADIUS_DP * dp, paint);
			if (marker.isInfoWindowShown())
				open = marker;
		}
		if (open != null && open.getTitle() != null) {
			RectF box = infoWindow(projection, open);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(open.getTitle(), box.left + 8 * dp, box.bottom - 10 * dp, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finished tap is handled, and other events go to FrameLayout, so there is no
		// panning or pinch zoom as on Play services' map.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getActionMasked() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(event);
		tap(event.getX(), event.getY());
		return true;
	}

	private void tap(float x, float y) {
		Projection projection = map.getProjection();
		Marker open = null;
		Marker hit = null;
		for (Marker marker : map.markers) {
			if (!marker.isVisible())
				continue;
			if (marker.isInfoWindowShown())
				open = marker;
			Point p = projection.toScreenLocation(marker.getPosition());
			// The last marker added lies on top.
			if (Math.hypot(p.x - x, p.y - y) <= TOUCH_RADIUS_DP * dp)
				hit = marker;
		}
		if (open != null && open.getTitle() != null && infoWindow(projection, open).contains(x, y)) {
			if (map.onInfoWindowClickListener != null)
				map.onInfoWindowClickListener.onInfoWindowClick(open);
			return;
		}
		if (hit == null) {
			if (open != null)
				open.hideInfoWindow();
			return;
		}
		if (map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(hit))
			return;
		if (hit.getTitle() != null)
			hit.showInfoWindow();
		map.animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
	}

	/** The title box, just above the marker's dot. */
	private RectF infoWindow(Projection projection, Marker marker) {
		Point p = projection.toScreenLocation(marker.getPosition());
		float width = paint.measureText(marker.getTitle()) + 16 * dp;
		float bottom = p.y - (MARKER_RADIUS_DP + 4) * dp;
		return new RectF(p.x - width / 2, bottom - 36 * dp, p.x + width / 2, bottom);
	}

	private static Path path(Projection projection, List<LatLng> points, boolean close) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		if (close)
			path.close();
		return path;
	}
}
