package nl.raltedor.wego;

/**
 * An error whose message is shown to the user as it is.
 */
public class WeGoException extends Exception {

	public WeGoException(String message) {
		super(message);
	}
}
