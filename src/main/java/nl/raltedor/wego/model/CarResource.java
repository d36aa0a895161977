/*
 * Extends Resource with the details of a car: make, model, plate, fuel, seats, pricing, pictures
 * and a load percentage. Almost every member stores or returns one field unchanged; isElectric is
 * the one derived value, testing the fuel text. toString joins the Resource text with most car
 * fields.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a CarResource also writes the pictures list, so the List implementation stored there
 * must be serializable.
 */
public class CarResource extends Resource implements Serializable {

	private String brand;
	private String color;
	private String fuel;
	private String licensePlateNumber;
	private String model;
	private String fuelCardCode;
	private String manual;
	private String boardComputer;
	private String options;	
	private String advertisement;
	private List<String> pictures;
	private String knownDamage;
	private int numberOfSeats;
	private int maxHours;
	/**
	 * Rates and costs are floats with no rounding or range checks, so any value a caller sets,
	 * including negatives, is kept as given.
	 */
	private float kilometerRate;
	private float fuelCosts;
	
	private String roadAssistance;
	
	private float ratePerDay;
	private float ratePerWeek;
	private float ratePerWeekend;
	
	/**
	 * Stored as an int with no clamp, so values outside 0 to 100 are kept as given.
	 */
	private int loadPercentage;
	

	/**
	 * Passes the id up to Resource; every field declared here starts at null, 0 or 0.0f.
	 */
	public CarResource( int resourceId ) {
		super( resourceId );
	}
	
	public final String getBrand() {
		return brand;
	}
	
	public final void setBrand(String brand) {
		this.brand = brand;
	}
	
	public final String getColor() {
		return color;
	}
	
	public final void setColor(String color) {
		this.color = color;
	}
	
	public final String getFuel() {
		return fuel;
	}
	
	/**
	 * Case-insensitive match, so "elektrisch" and "ELEKTRISCH" count too; a null fuel gives false
	 * because equalsIgnoreCase returns false for null, and any other spelling such as "Electric"
	 * also gives false.
	 */
	public final boolean isElectric( ) {
		return "Elektrisch".equalsIgnoreCase( fuel );
	}
	
	public final void setFuel(String fuel) {
		this.fuel = fuel;
	}
	
	public final String getLicensePlateNumber() {
		return licensePlateNumber;
	}
	
	public final void setLicensePlateNumber(String licensePlateNumber) {
		this.licensePlateNumber = licensePlateNumber;
	}
	
	public final String getModel() {
		return model;
	}
	
	public final void setModel(String model) {
		this.model = model;
	}

	public final String getFuelCardCode() {
		return fuelCardCode;
	}
	
	public final void setFuelCardCode(String fuelCardCode) {
		this.fuelCardCode = fuelCardCode;
	}
	
	public final String getManual() {
		return manual;
	}
	
	public final void setManual(String manual) {
		this.manual = manual;
	}
	
	public final String getBoardComputer() {
		return boardComputer;
	}
	
	public final void setBoardComputer(String boardComputer) {
		this.boardComputer = boardComputer;
	}
	
	public final String getOptions() {
		return options;
	}
	
	public final void setOptions(String options) {
		this.options = options;
	}
	
	public final String getAdvertisement() {
		return advertisement;
	}
	
	public final void setAdvertisement(String advertisement) {
		this.advertisement = advertisement;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public final List<String> getPictures() {
		return pictures;
	}
	
	/**
	 * Keeps the caller's list reference; later changes to that list are visible here.
	 */
	public final void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}
	
	public final String getKnownDamage() {
		return knownDamage;
	}
	
	public final void setKnownDamage(String knownDamage) {
		this.knownDamage = knownDamage;
	}
	
	public final int getNumberOfSeats() {
		return numberOfSeats;
	}
	public final void setNumberOfSeats(int numberOfSeats) {
		this.numberOfSeats = numberOfSeats;
	}
	
	public final int getMaxHours() {
		return maxHours;
	}
	
	public final void setMaxHours(int maxHours) {
		this.maxHours = maxHours;
	}
	
	public final float getKilometerRate() {
		return kilometerRate;
	}
	
	public final void setKilometerRate(float kilometerRate) {
		this.kilometerRate = kilometerRate;
	}
	
	public final float getFuelCosts() {
		return fuelCosts;
	}
	public final void setFuelCosts(float fuelCosts) {
		this.fuelCosts = fuelCosts;
	}

	/**
	 * Unlike the other accessors, this pair is not final, so a subclass may override it.
	 */
	public String getRoadAssistance() {
		return roadAssistance;
	}

	public void setRoadAssistance(String roadAssistance) {
		this.roadAssistance = roadAssistance;
	}

	public final float getRatePerDay() {
		return ratePerDay;
	}

	public final void setRatePerDay(float ratePerDay) {
		this.ratePerDay = ratePerDay;
	}

	public final float getRatePerWeek() {
		return ratePerWeek;
	}

	public final void setRatePerWeek(float ratePerWeek) {
		this.ratePerWeek = ratePerWeek;
	}

	public final float getRatePerWeekend() {
		return ratePerWeekend;
	}

	public final void setRatePerWeekend(float ratePerWeekend) {
		this.ratePerWeekend = ratePerWeekend;
	}

	public final int getLoadPercentage() {
		return loadPercentage;
	}

	public final void setLoadPercentage(int loadPercentage) {
		this.loadPercentage = loadPercentage;
	}

	@Override
	public String toString() {
		// Leaves out roadAssistance, the three rates and loadPercentage.
		return "Resource=" + super.toString() + " CarResource [brand=" + brand + ", color=" + color + ", fuel=" + fuel
				+ ", licensePlateNumber=" + licensePlateNumber + ", model=" + model + ", fuelCardCode=" + fuelCardCode
				+ ", manual=" + manual + ", boardComputer=" + boardComputer + ", options=" + options + ", advertisement="
				+ advertisement + ", pictures=" + pictures + ", knownDamage=" + knownDamage + ", numberOfSeats="
				+ numberOfSeats + ", maxHours=" + maxHours + ", kilometerRate=" + kilometerRate + ", fuelCosts="
				+ fuelCosts + "]";
	}
}
