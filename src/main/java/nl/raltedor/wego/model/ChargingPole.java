/*
 * Adds no members; all state and behaviour come from GazStation.
 */
package nl.raltedor.wego.model;

public class ChargingPole extends GazStation {

}
