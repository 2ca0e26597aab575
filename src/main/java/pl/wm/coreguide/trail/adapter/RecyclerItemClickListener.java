/*
 * Detects taps on RecyclerView rows without taking over the touch stream. Each intercepted event
 * goes to a GestureDetector; when the detector reports a single tap, the child under the finger
 * and its adapter position are passed to the listener.
 */
package pl.wm.coreguide.trail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row with the row's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only on tap-up makes gestureDetector.onTouchEvent true for that
                // one event. onInterceptTouchEvent uses that as its tap signal.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION appears for a row being removed or not yet laid out, and such taps are
            // dropped.
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(child, position);
        }
        // Always false, so scrolling and the rows' own touch handling carry on unchanged.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
