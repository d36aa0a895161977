// Stand-in for mapviewballoons' BalloonItemizedOverlay: keeps the state the app reads; draws nothing.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import nl.raltedor.wego.R;

/**
 * An ItemizedOverlay whose tapped item shows a balloon (createBalloonOverlayView) on the MapView,
 * standing on the item's point; a tap on the balloon calls onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private BalloonOverlayView<Item> balloonView;
    private int balloonBottomOffset;
    private int balloonHorizontalOffset;
    private int currentIndex;
    private Item currentItem;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    public void setBalloonBottomOffset(int pixels) {
        balloonBottomOffset = pixels;
    }

    public void setBalloonHorizontalOffset(int pixels) {
        balloonHorizontalOffset = pixels;
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    protected BalloonOverlayView<Item> createBalloonOverlayView() {
        return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
    }

    /**
     * The balloon is only shown or moved onto the tapped item's point; unlike the library's
     * overlay, the map is not centred on the item here.
     */
    @Override
    protected boolean onTap(int index) {
        currentIndex = index;
        currentItem = getItem(index);
        if (balloonView == null) {
            balloonView = createBalloonOverlayView();
            View tapArea = balloonView.findViewById(R.id.balloon_inner_layout);
            (tapArea != null ? tapArea : balloonView).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBalloonTap(currentIndex, currentItem);
                }
            });
        }
        balloonView.setData(currentItem);
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, currentItem.getPoint(), balloonHorizontalOffset, 0);
        if (balloonView.getParent() == null) {
            mapView.addView(balloonView, params);
        } else {
            balloonView.setLayoutParams(params);
        }
        balloonView.setVisibility(View.VISIBLE);
        return true;
    }
}
