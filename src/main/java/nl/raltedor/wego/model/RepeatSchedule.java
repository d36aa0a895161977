package nl.raltedor.wego.model;

/**
 * How often a booking repeats. toString is the text the repeat dialog shows; value maps that text
 * back.
 */
public enum RepeatSchedule {

	NoRepeat("Niet herhalen"),
	Daily("Dagelijks"),
	Weekly("Wekelijks"),
	BiWeekly("Om de week"),
	Monthly("Maandelijks");

	private final String text;

	private RepeatSchedule(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Unknown text gives NoRepeat.
	 */
	public static RepeatSchedule value(String text) {
		for (RepeatSchedule rs : values()) {
			if (rs.text.equals(text)) {
				return rs;
			}
		}
		return NoRepeat;
	}
}
