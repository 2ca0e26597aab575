/*
 * Shows one trail point's name and tag-stripped description inside a DragScrollView, and passes
 * panel interaction to an ITrailContentInterface held by the container. A tap on the slide, or
 * Back while the panel is collapsed, goes through customClick. customClick first brings the scroll
 * view back to the top and only then calls onClickView. The container calls isScrollViewAttach to
 * learn, through onTouchModeChange, whether the scroll view is at its attach position. Every path
 * shares the interface field and scrollView, and scrollView exists only after onCreateView.
 */
package pl.wm.coreguide.trail.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.trail.ITrailInterface;
import pl.wm.coreguide.trail.model.CGTrailPointObject;
import pl.wm.coreguide.utilities.CGTextUtils;
import pl.wm.coreguide.widget.dragtoplayout.AttachUtil;
import pl.wm.coreguide.widget.dragtoplayout.DragScrollView;
import pl.wm.coreguide.widget.dragtoplayout.DragTopLayout;

public class TrailSlideFragment extends Fragment implements View.OnClickListener {

    private CGTrailPointObject trailPoint;
    ITrailInterface.ITrailContentInterface iTrailContentInterface;

    private DragScrollView scrollView;

    /**
     * Stores the point as a parcelable argument under "point", which onCreate reads back, so the
     * point survives recreation of the fragment.
     */
    public static TrailSlideFragment newInstance(CGTrailPointObject point) {
        TrailSlideFragment f = new TrailSlideFragment();

        Bundle args = new Bundle();
        args.putParcelable("point", point);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trailPoint = getArguments().getParcelable("point");

        // A slide the fragment manager restored had no setInterface call: its target is the container.
        if (iTrailContentInterface == null)
            iTrailContentInterface = (ITrailInterface.ITrailContentInterface) getTargetFragment();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the reference to the container's callback when the fragment is destroyed.
        iTrailContentInterface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_trail_slide, container, false);
        initView(superView);
        return superView;
    }

    /**
     * Call this before onCreate (else the target fragment is used). initView hands the current value
     * to the scroll view, and the key, click and attach paths use it without a null check.
     */
    public void setInterface(ITrailInterface.ITrailContentInterface iTrialInterface) {
        iTrailContentInterface = iTrialInterface;
    }

    private void initView(View superView) {
        TextView titleView = (TextView) superView.findViewById(R.id.title);
        TextView descriptionView = (TextView) superView.findViewById(R.id.description);
        LinearLayout slideLayout = (LinearLayout) superView.findViewById(R.id.layout_slide);
        scrollView = (DragScrollView) superView.findViewById(R.id.scroll_view);
        // The scroll view receives the interface held at this moment; a later setInterface call
        // does not reach it.
        scrollView.setInterface(iTrailContentInterface);
        titleView.setText(trailPoint.getName());
        // The description has its tags removed by CGTextUtils before display; the name is shown as
        // is, or as "" when it is null.
        descriptionView.setText(CGTextUtils.textWithoutTags(trailPoint.getDescription()));
        slideLayout.setOnClickListener(this);
        setBackPressedListener(superView);
    }

    private void setBackPressedListener(View superView) {
        // Focusable in touch mode so the root view can hold focus and so receive the key events
        // that the listener below handles.
        superView.setFocusableInTouchMode(true);
        superView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean next = false;
                // Back acts on its key-up, and only while the panel is COLLAPSED. Otherwise false is
                // returned so default Back handling runs.
                if (iTrailContentInterface.panelState() == DragTopLayout.PanelState.COLLAPSED && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    customClick();
                    next = true;
                }
                return next;
            }
        });
    }

    /**
     * When the panel is expanded, the scroll position is reset to the top first, so the attach
     * check sees the reset position; the result of AttachUtil.isScrollViewAttach goes to
     * onTouchModeChange.
     */
    public void isScrollViewAttach(){
        if(iTrailContentInterface.panelState()== DragTopLayout.PanelState.EXPANDED)
            scrollView.scrollTo(0,0);
        iTrailContentInterface.onTouchModeChange(AttachUtil.isScrollViewAttach(scrollView));
    }

    @Override
    public void onClick(View v) {
        customClick();
    }

    /**
     * Makes sure onClickView runs only with the content scrolled to the top. Example: at scrollY
     * 240, a one-shot scroll listener is added and smoothScrollTo(0, 0) animates back; once
     * scrollY reads 0, the listener calls onClickView and removes itself.
     */
    private void customClick() {
        int y = scrollView.getScrollY();
        if (y == 0) {
            iTrailContentInterface.onClickView();
        } else {
            // The listener is registered before the scroll starts, so it misses none of the
            // scroll-change events.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollView.getScrollY() == 0) {
                        iTrailContentInterface.onClickView();
                        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    }
                }
            });
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
