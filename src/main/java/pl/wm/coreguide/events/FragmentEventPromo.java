/*
 * Chooses how to show a list of events inside its container. More than one event goes to a sliding
 * pager. Otherwise it shows a single-event view, unless the fragment was made transparent. The
 * list and flag travel in the arguments set by newInstance and are read back in onCreate before
 * onCreateView uses them.
 */
package pl.wm.coreguide.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.wm.coreguide.R;

public class FragmentEventPromo extends Fragment {

    ArrayList<CGEventObject> events;
    boolean isTransparent = false;

    public static FragmentEventPromo newInstance(ArrayList<CGEventObject> events, boolean isTransparent) {
        FragmentEventPromo fragmentDemo = new FragmentEventPromo();
        Bundle args = new Bundle();
        args.putParcelableArrayList("promo", events);
        args.putBoolean("isTransparent", isTransparent);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = getArguments().getParcelableArrayList("promo");
        isTransparent = getArguments().getBoolean("isTransparent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_event_promo, container, false);
        // Two or more events show in the pager. With isTransparent set and at most one event, no
        // child is added and the container stays empty.
        if (events != null && events.size() > 1) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The list reaches the pager through its constructor, not through fragment arguments.
            transaction.replace(R.id.container_promo, new FragmentEventsPager(events));
            transaction.commit();
        } else if ((events == null || events.size() <= 1) && !isTransparent) {
            //radzi sobie w przypadku gdy przyjdzie pusta tablica i ustawi pusty widok
            FragmentEventOnlyOne onlyOneEvent = FragmentEventOnlyOne.newInstance(events != null && events.size() != 0 ? events.get(0) : null);
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // replace removes any earlier child in the container, so a repeated onCreateView does
            // not stack fragments.
            transaction.replace(R.id.container_promo, onlyOneEvent);
            transaction.commit();
        }
        return v;
    }
}
