/*
 * Receives every touch the RecyclerView routes through it and passes each one to a
 * GestureDetector. On a tap or long press it finds the row under the finger and calls the matching
 * listener. It never takes the touch over, so scrolling goes on as usual.
 */
package com.dratatro.ricettario.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position.
 * The long press listener may be null; with longPressEnabled false a long press counts as a tap.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener clickListener;
    private final OnItemLongClickListener longClickListener;
    private final GestureDetector gestureDetector;
    /**
     * Set on each intercepted event before the detector sees that event, so onLongPress, which the
     * detector fires later, has a view to search.
     */
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this(context, clickListener, longClickListener, true);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener clickListener, OnItemLongClickListener longClickListener, boolean longPressEnabled) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true for a tap's up
                // event, and that is what triggers the click below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.longClickListener != null) {
                    RecyclerItemClickListener.this.longClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
        gestureDetector.setIsLongpressEnabled(longPressEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector call comes first in the && chain, so it sees every event, even one that
        // lands off any row; skipping an event would break its gesture tracking.
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            clickListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the touch with the RecyclerView, so onTouchEvent below is never
        // called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
