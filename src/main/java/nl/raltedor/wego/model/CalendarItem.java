package nl.raltedor.wego.model;

/**
 * A calendar on the device, as offered in the calendar choice.
 */
public class CalendarItem {

	private long id;
	private String name;

	public CalendarItem(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}
}
