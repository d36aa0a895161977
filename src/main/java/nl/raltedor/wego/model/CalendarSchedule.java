package nl.raltedor.wego.model;

/**
 * Kind of an owner's calendar item, told by its remark.
 */
public enum CalendarSchedule {
	Unknown,
	Weekly,
	Incidentally
}
