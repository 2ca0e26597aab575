/*
 * Draws the trail on the inherited Google map: the route as a polyline with the camera fitted to
 * it, plus one marker per trail point. The markers list is filled in the same order as the trail's
 * points, and selection maps a marker to its point by that shared index. Marker clicks go to the
 * content fragment, which moves the pager. The pager's page changes come back through select,
 * which swaps the highlighted icon and pans the camera. The floating button opens the trail
 * description dialog.
 */
package pl.wm.coreguide.trail.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.FragmentBaseMap;
import pl.wm.coreguide.trail.ITrailInterface;
import pl.wm.coreguide.trail.TrailPointDescriptionDialog;
import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.trail.model.CGTrailPointObject;
import pl.wm.coreguide.widget.FloatingActionButton;

public class TrailMapFragment extends FragmentBaseMap implements GoogleMap.OnMarkerClickListener , View.OnClickListener{

    private FloatingActionButton floatingActionButton;

    public static TrailMapFragment newInstance() {
        TrailMapFragment fragment = new TrailMapFragment();
        return fragment;
    }

    ITrailInterface.ITrailContentInterface iTrailContentInterface;
    /**
     * Marker currently drawn with the selected icon; null until the first marker is selected.
     */
    Marker selectedMarker;
    List<Marker> markers =  new ArrayList<Marker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_trail_map, container, false);
        initView(superView);
        return superView;
    }

    private void initView(View superView) {
        floatingActionButton = (FloatingActionButton) superView.findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment set by the creator must implement the callback interface, or the
        // cast in onAttachFragment throws.
        onAttachFragment(getTargetFragment());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the content fragment once this fragment is destroyed.
        iTrailContentInterface=null;
    }

    @Override
    protected void setUpMap() {
        map.setOnMarkerClickListener(this);

        CGTrailObject trailObject = iTrailContentInterface.trailObject();
        Polyline polyline = map.addPolyline(trailObject.getPolyline().color(Color.parseColor("#368BB5")));
        map.moveCamera(buildBounds(polyline.getPoints()));

        for (CGTrailPointObject cgTrailPointObject : trailObject.getPoints()) {
            markers.add(map.addMarker(cgTrailPointObject.getMarker(getActivity())));
        }
        // The first point starts out selected; with an empty trail, nothing is highlighted.
        if(markers.size()>0)
            markMarkerAsSelected(selectedMarker,markers.get(0));
    }



    @Override
    public boolean onMarkerClick(Marker marker) {
        int position =  markers.indexOf(marker);
        iTrailContentInterface.onMarkerPointClicked(position);
        // Returning false keeps the map's default marker-click behaviour alongside the pager
        // update.
        return false;
    }

    public void onAttachFragment(Fragment fragment) {
        try {
            iTrailContentInterface = (ITrailInterface.ITrailContentInterface) fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement ITrailContentInterface");
        }
    }


    public void select(int position){
        // Before setUpMap has run there is no map and no markers, so a selection then is skipped.
        if(map != null){
            markMarkerAsSelected(selectedMarker, markers.get(position));
        }
    }

    private void markMarkerAsSelected(Marker oldMarker, Marker newMarker){
        CGTrailObject trailObject = iTrailContentInterface.trailObject();
        List<CGTrailPointObject> points  = trailObject.getPoints();

        // The previous marker gets its point's default icon back before the new marker gets the
        // selected icon.
        if(oldMarker != null){
            CGTrailPointObject oldPoint = points.get(markers.indexOf(oldMarker));
            oldMarker.setIcon(BitmapDescriptorFactory.fromBitmap(oldPoint.getDefaultBitmap(getActivity())));
        }
        CGTrailPointObject newPoint = points.get(markers.indexOf(newMarker));
        newMarker.setIcon(BitmapDescriptorFactory.fromBitmap(newPoint.getSelectedBitmap(getActivity())));


        selectedMarker = newMarker;
        CameraUpdate cu = CameraUpdateFactory.newLatLng(selectedMarker.getPosition());
        map.animateCamera(cu);
    }

    @Override
    public void onClick(View v) {
        TrailPointDescriptionDialog trailDialog = new TrailPointDescriptionDialog(getActivity(),iTrailContentInterface.trailObject());
        trailDialog.show();
    }
}
