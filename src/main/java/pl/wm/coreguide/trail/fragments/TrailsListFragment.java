/*
 * Lists every trail from the read-only database in a vertical RecyclerView and opens TrailActivity
 * for the trail that is tapped. The list is loaded once in onCreate and shared by the adapter and
 * the click handler, so adapter positions index the same list. The row layout comes from the
 * fragment arguments, so each caller sets how rows look.
 */
package pl.wm.coreguide.trail.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.trail.adapter.RecyclerItemClickListener;
import pl.wm.coreguide.trail.adapter.TrailDivider;
import pl.wm.coreguide.trail.adapter.TrailObjectsAdapter;
import pl.wm.coreguide.trail.model.CGTrailObject;

public class TrailsListFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {
    private TrailObjectsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<CGTrailObject> trailObjects;
    private int rowLayoutId;
    private RecyclerView mRecyclerView;

    public static TrailsListFragment newInstance(int rowLayoutId) {
        TrailsListFragment f = new TrailsListFragment();
        Bundle args = new Bundle();
        args.putInt("rowLayoutId", rowLayoutId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseControlReadOnly db = new DatabaseControlReadOnly(getActivity());
        trailObjects = db.getTrails();
        // Falls back to view_row_attraction_object when the arguments hold no rowLayoutId.
        rowLayoutId = getArguments().getInt("rowLayoutId", R.layout.view_row_attraction_object);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_trails, container, false);
        // The manager and adapter are built first because initViews hands both to the
        // RecyclerView; in the reverse order it would receive null for both.
        initManager();
        initAdapter();
        initViews(superView);
        return superView;
    }



    private void initViews(View superView) {
        mRecyclerView = (RecyclerView) superView.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that item changes don't alter its own size, which lets it skip
        // some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new TrailDivider(getActivity()));
        // Taps are caught by one touch listener rather than by click listeners on each row, and
        // reach onItemClick with the adapter position.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
    }

    private void initManager() {
        mLayoutManager = new LinearLayoutManager(getActivity());
    }

    private void initAdapter() {
        mAdapter = new TrailObjectsAdapter(trailObjects, rowLayoutId, getActivity());
    }



    @Override
    public void onItemClick(View view, int position) {
        // The position indexes trailObjects directly, the same list the adapter shows; the whole
        // CGTrailObject, points included, is parcelled into the "trailObject" extra.
        Intent intent = new Intent(getActivity(), TrailActivity.class);
        intent.putExtra("trailObject", trailObjects.get(position));
        startActivity(intent);
    }
}
