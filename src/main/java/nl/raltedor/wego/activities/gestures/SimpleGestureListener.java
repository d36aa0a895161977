package nl.raltedor.wego.activities.gestures;

/**
 * Told of the gestures a SimpleGestureFilter recognises. The direction is one of
 * SimpleGestureFilter's SWIPE_ constants.
 */
public interface SimpleGestureListener {

	void onSwipe(int direction);

	void onDoubleTap();
}
