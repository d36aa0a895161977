package nl.raltedor.wego.model;

/**
 * What the driver reported about damage when opening the car.
 */
public enum DamageCarType {
	DamageUnknown,
	NoDamage,
	NewDamage
}
