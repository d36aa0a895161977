/*
 * Keeps its items in a list and calls populate after each change so ItemizedOverlay rebuilds its
 * items through size and createItem.
 */
package nl.raltedor.wego.activities.overlays;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Marks the user's position on the map with the given marker.
 */
public class CurrentLocationOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	public CurrentLocationOverlay(Drawable defaultMarker) {
		// boundCenterBottom puts the marker's bottom centre on the item's point.
		super(boundCenterBottom(defaultMarker));
		// Populated at once, still empty, before any item is added.
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}
}
