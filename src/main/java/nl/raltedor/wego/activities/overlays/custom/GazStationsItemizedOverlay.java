/*
 * Keeps the map items in its own list and feeds them to the balloon overlay. Each change to the
 * list is followed by populate(), which makes the base class read size() and createItem() again.
 * Markers are anchored at their bottom centre, so the tip of the marker sits on the point.
 */
package nl.raltedor.wego.activities.overlays.custom;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

import nl.raltedor.wego.activities.overlays.ImageOverlayItem;

/**
 * Gas stations and charging poles on the map; a tap on one shows its name and address in a
 * balloon.
 */
public class GazStationsItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	public GazStationsItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
		populate();
	}

	public void addOverlay(ImageOverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}

	public void clear() {
		m_overlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return m_overlays.get(index);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}
}
