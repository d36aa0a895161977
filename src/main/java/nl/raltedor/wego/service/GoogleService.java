/*
 * Gives shared access to place search, place details and autocomplete, forwarding each call
 * unchanged to a GoogleCommunicator. The single instance is created by the first getInstance call,
 * so later calls ignore their prefs and context. The communicator is obtained on first use with
 * those first arguments.
 */
package nl.raltedor.wego.service;

import android.content.Context;
import android.content.SharedPreferences;

import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.communication.GoogleCommunicator;
import nl.raltedor.wego.model.GooglePlace;
import nl.raltedor.wego.model.Location;

import org.json.JSONArray;

public final class GoogleService {

	private GoogleCommunicator communicator;

	private static GoogleService instance;

	private SharedPreferences prefs;
	private Context context;

	private GoogleService(SharedPreferences prefs, Context context) {

		this.prefs = prefs;
		this.context = context;

	}

	public JSONArray placeSearch(Location location, int radius, String placeType) throws WeGoException {
		return getCommunicator().placeSearch(location, radius, placeType);
	}

	public GooglePlace placeDetails(String placeReference) throws WeGoException {
		return getCommunicator().placeDetails(placeReference);
	}

	public JSONArray autocomplete(String input) throws WeGoException {
		return getCommunicator().autocomplete(input);
	}

	/**
	 * Synchronized on the class, so concurrent first calls cannot construct two instances.
	 */
	public synchronized static GoogleService getInstance(SharedPreferences prefs, Context context) {
		if (instance == null) {
			instance = new GoogleService(prefs, context);
		}
		return instance;
	}

	private GoogleCommunicator getCommunicator() {
		if (communicator == null) {
			communicator = GoogleCommunicator.getInstance(prefs, context);
		}
		return communicator;
	}
}
