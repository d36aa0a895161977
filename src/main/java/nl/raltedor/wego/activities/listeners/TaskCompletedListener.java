package nl.raltedor.wego.activities.listeners;

/**
 * Told on the main thread how a background task ended.
 */
public interface TaskCompletedListener {

	void completedSuccesfully();

	void completedUnsuccesfully();
}
