package com.valbelor.xtremeplay.pro.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the list layouts.
 */
public class TVRecyclerView extends RecyclerView {
    public final int defaultOrientation = VERTICAL;

    public TVRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the items out in a single line in this orientation (HORIZONTAL or VERTICAL),
     * replacing any layout manager set before.
     */
    public void setOrientation(int orientation) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
    }
}
