package nl.raltedor.wego.activities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A MapView that tells its listener when the user has panned or zoomed it: at the end of each
 * touch gesture that changed the centre or the zoom level, with the values from before the
 * gesture.
 */
public class PannableMapView extends MapView {

	public interface OnChangeListener {
		void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom);
	}

	private OnChangeListener onChangeListener;
	private GeoPoint gestureStartCenter;
	private int gestureStartZoom;

	public PannableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			gestureStartCenter = getMapCenter();
			gestureStartZoom = getZoomLevel();
		}
		boolean handled = super.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureStartCenter != null) {
			GeoPoint newCenter = getMapCenter();
			int newZoom = getZoomLevel();
			if (onChangeListener != null && (!newCenter.equals(gestureStartCenter) || newZoom != gestureStartZoom)) {
				onChangeListener.onChange(this, newCenter, gestureStartCenter, newZoom, gestureStartZoom);
			}
			gestureStartCenter = null;
		}
		return handled;
	}
}
