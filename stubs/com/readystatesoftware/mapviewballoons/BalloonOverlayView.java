// Stand-in for mapviewballoons' BalloonOverlayView: keeps the state the app reads; draws nothing.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import nl.raltedor.wego.R;

/**
 * The balloon shown above a tapped item. setupView fills the balloon's layout, setBalloonData
 * puts an item into it; the balloon_close view, when the layout has one, hides the balloon.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

    private final LinearLayout layout;
    private TextView title;
    private TextView snippet;

    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        // The offset lifts the balloon above the marker it points at.
        setPadding(0, 0, 0, balloonBottomOffset);
        layout = new LinearLayout(context);
        setupView(context, layout);
        View close = layout.findViewById(R.id.balloon_close);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setVisibility(GONE);
                }
            });
        }
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected void setupView(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.balloon_overlay, parent);
        title = (TextView) v.findViewById(R.id.balloon_item_title);
        snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    }

    public void setData(Item item) {
        setBalloonData(item, layout);
    }

    protected void setBalloonData(Item item, ViewGroup parent) {
        title.setText(item.getTitle());
        snippet.setText(item.getSnippet());
    }
}
