package nl.raltedor.wego.activities.overlays;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An overlay item with its own marker, shown as a pin: the marker's bottom centre on the point.
 */
public class ImageOverlayItem extends OverlayItem {

	public ImageOverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		super(point, title, snippet);
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		setMarker(marker);
	}
}
