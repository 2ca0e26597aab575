/*
 * Runs the trail screen inside a DragTopLayout, with the map fragment in the top area and, when
 * the trail has points, a pager of point slides in the lower area. Both children get this fragment
 * as their target and call back through the ITrailContentInterface methods. Those methods relay
 * selections between them: a marker click moves the pager, and a page change moves the map. Panel
 * state changes are published on the default EventBus, and the children can toggle the panel or
 * switch its touch mode.
 */
package pl.wm.coreguide.trail.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.R;
import pl.wm.coreguide.trail.ITrailInterface;
import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.utilities.ScreenUtil;
import pl.wm.coreguide.widget.dragtoplayout.DragTopLayout;

public class TrailContentFragment extends Fragment implements ITrailInterface.ITrailContentInterface {

    private DragTopLayout dragLayout;

    /**
     * The trail travels in the arguments bundle so it survives fragment recreation, and onCreate
     * reads it back.
     */
    public static TrailContentFragment newInstance(CGTrailObject trailObject) {
        TrailContentFragment fragment = new TrailContentFragment();
        Bundle args = new Bundle();
        args.putParcelable("trailObject", trailObject);
        fragment.setArguments(args);
        return fragment;
    }

    private CGTrailObject trailObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        trailObject = b.getParcelable("trailObject");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_trail_content, container, false);
        initView(superView);
        attachMap();
        // With no points, the lower area stays empty and no pager is created.
        if(trailObject.getPoints().size() != 0)
            attachPoints();
        return superView;
    }

    private void initView(View superView) {
        dragLayout = (DragTopLayout) superView;
        dragLayout.setTouchMode(true);
        setDragListener(dragLayout);

        // The top area is resized only when a pager shares the screen with it.
        if(trailObject.getPoints().size() != 0) {
            LinearLayout top_view = (LinearLayout) superView.findViewById(R.id.map_content);
            setMapViewParams(top_view);
        }


    }




    private void setDragListener(DragTopLayout dragLayout) {
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                // Any subscriber on the default bus receives the new state object.
                EventBus.getDefault().post(panelState);
            }

            @Override
            public void onSliding(float ratio) {

            }
        });
    }


    private void setMapViewParams( LinearLayout top_view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) top_view.getLayoutParams();
        int screenHeight = ScreenUtil.screenHeight(getActivity());
        // Integer division happens first: a 1920-pixel screen gives 640 * 2 = 1280, and 1000 gives
        // 333 * 2 = 666.
        params.height = screenHeight / 3 * 2;
        top_view.setLayoutParams(params);
    }

    private void attachMap() {
        TrailMapFragment trailMapFragment = TrailMapFragment.newInstance();
        trailMapFragment.setTargetFragment(this, 0);
        // Uses the manager this fragment itself belongs to, so the children are managed beside it
        // while their containers sit inside this fragment's view. The commit runs asynchronously.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.map_content,trailMapFragment);
        ft.commit();
    }

    private void attachPoints(){
        TrailPointsFragment trailPointsFragment = TrailPointsFragment.newInstance();
        trailPointsFragment.setTargetFragment(this,0);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.points_content,trailPointsFragment);
        ft.commit();
    }

    @Override
    public CGTrailObject trailObject() {
        return trailObject;
    }


    @Override
    public void onMarkerPointClicked(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.points_content);
        // The lookup is null when the trail had no points and no pager was attached.
        if(f != null){
            TrailPointsFragment trailPointsFragment = (TrailPointsFragment)f;
            trailPointsFragment.select(position);
        }
    }

    @Override
    public void onSlidePointSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        // Only the pager calls this, and the map is attached on every view creation, so the lookup
        // is expected to find it.
        TrailMapFragment trailMapFragment = (TrailMapFragment) fragmentManager.findFragmentById(R.id.map_content);
        trailMapFragment.select(position);
    }

    @Override
    public void onTouchModeChange(boolean touchMode) {
        dragLayout.setTouchMode(touchMode);
    }

    @Override
    public DragTopLayout.PanelState panelState() {
        return dragLayout.getState();
    }

    @Override
    public void onClickView() {
        // From the collapsed state this opens the top view; any other state closes it, animated in
        // both cases.
        if(dragLayout.getState() == DragTopLayout.PanelState.COLLAPSED)
            dragLayout.openTopView(true);
        else
            dragLayout.closeTopView(true);
    }

}
