package nl.raltedor.wego;

/**
 * Input that breaks a rule; the message tells the user which one.
 */
public class ValidationException extends WeGoException {

	public ValidationException(String message) {
		super(message);
	}
}
