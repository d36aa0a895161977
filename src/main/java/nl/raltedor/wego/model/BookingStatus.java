/*
 * Twelve booking states; declaration order sets each ordinal and values() order.
 */
package nl.raltedor.wego.model;

public enum BookingStatus {

	requested, 	
	accepted,
	started,
	ended,
	aborted,
	revoked,
	canceled,
	rejected,
	finished,
	blocked,
	paused,
	inuse
	;
}
