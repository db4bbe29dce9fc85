/*
 * Makes each list row fold open and shut and sends taps on chosen buttons inside a row to one
 * listener. setAdapter wraps the given adapter, so each row is wired at the moment it is built for
 * display; the listener and button ids are held in fields read at that time.
 */
package com.ixtatra.smarthome.slideexpandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixtatra.smarthome.R;

/**
 * A ListView whose rows open and close: the row's expandable_toggle_button shows or hides its
 * expandable part (hidden at first). Each action button named in setItemActionListener gets the
 * row's item as its tag and reports clicks to the listener.
 */
public class ActionSlideExpandableListView extends ListView {
    /**
     * Read at click time, so replacing the listener also changes it for rows already shown.
     */
    private OnActionClickListener listener;
    /**
     * Read only while a row is built, so new ids reach only rows built afterwards.
     */
    private int[] buttonIds;

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calling with no ids leaves an empty array, so no buttons are wired though the listener is
     * stored.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.listener = listener;
        this.buttonIds = buttonIds;
    }

    /**
     * A HeaderViewListAdapter with no headers or footers keeps positions and getItem the same as
     * the inner adapter's.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows are set up when they are built, so a listener set after this call still applies.
        super.setAdapter(new HeaderViewListAdapter(null, null, adapter) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View row = super.getView(position, convertView, parent);
                // Every row layout must hold views with ids expandable and
                // expandable_toggle_button, and one for each id in buttonIds, or these lookups
                // return null and the calls fail.
                final View expandable = row.findViewById(R.id.expandable);
                // Reset on every build, including a recycled convertView, so an open row shows
                // closed again once rebuilt, e.g. after scrolling away and back.
                expandable.setVisibility(View.GONE);
                row.findViewById(R.id.expandable_toggle_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandable.setVisibility(expandable.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                if (buttonIds != null) {
                    for (int id : buttonIds) {
                        View button = row.findViewById(id);
                        // Lets the listener reach the row's item from the clicked view itself.
                        button.setTag(getItem(position));
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onClick(row, v, position);
                            }
                        });
                    }
                }
                return row;
            }
        });
    }

    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }
}
