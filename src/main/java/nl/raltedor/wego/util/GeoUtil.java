/*
 * Distance and coordinate helpers for mixing Android locations, model locations and map GeoPoints.
 * The GeoPoint overloads use the haversine formula and return 0.0 if either point is null. The
 * Location overload uses the spherical law of cosines and needs both arguments non-null. All
 * return kilometres.
 */
package nl.raltedor.wego.util;

import com.google.android.maps.GeoPoint;

import nl.raltedor.wego.model.Location;

public class GeoUtil {
	private static final double radius = 6371.0; // km

	/**
	 * Convert an android.location.Location to a model Location.
	 */
	public static final Location convertToModel(android.location.Location location) {
		Location retval = null;
		if (location == null) {
			retval = null;
		} else {
			retval = new Location(location.getProvider());
			retval.setLatitude(location.getLatitude());
			retval.setLongitude(location.getLongitude());
		}

		return retval;
	}

	/**
	 * Convert a model Location to an android.location.Location.
	 */
	public static final android.location.Location convertToAndroid(Location location) {
		android.location.Location retval = null;
		if (location == null) {
			retval = null;
		} else {
			retval = new android.location.Location(location.getProvider());
			retval.setLatitude(location.getLatitude());
			retval.setLongitude(location.getLongitude());
		}

		return retval;
	}

	/**
	 * Degrees, minutes and unrounded seconds, e.g. 52.5 gives "52 30' 0.0\""; for negative input
	 * each part carries the sign.
	 */
	public static String degreesToDMS(final double degrees) {
		int d = (int) degrees;

		double md = (degrees - d) * 60;
		int m = (int) md;

		double sd = (md - m) * 60;

		return d + " " + m + "' " + sd + "\"";
	}

	public static double calculateDistance(GeoPoint startP, android.location.Location endL) {
		double retval = 0.0;

		if (startP != null && endL != null) {
			// Truncates to integer microdegrees, as GeoPoint stores them.
			int lat = (int) (endL.getLatitude() * 1e6);
			int lng = (int) (endL.getLongitude() * 1e6);

			retval = calculateDistance(startP, new GeoPoint(lat, lng));
		}

		return retval;
	}

	/**
	 * Haversine great-circle distance on a 6371 km sphere.
	 */
	public static double calculateDistance(GeoPoint startP, GeoPoint endP) {
		double distance = 0.0;

		if (startP != null && endP != null) {
			double lat1 = startP.getLatitudeE6() / 1e6;
			double lat2 = endP.getLatitudeE6() / 1e6;
			double lon1 = startP.getLongitudeE6() / 1e6;
			double lon2 = endP.getLongitudeE6() / 1e6;

			double dLat = Math.toRadians(lat2 - lat1);
			double dLon = Math.toRadians(lon2 - lon1);

			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
					* Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

			distance = radius * c;
		}

		return distance;
	}

	/**
	 * @param loc1
	 *            Current position
	 * @param loc2
	 *            Target position
	 */
	public static double calculateDistance(android.location.Location loc1, android.location.Location loc2) {
		return distance(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude());
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can put the sum just above 1 for (nearly) equal points, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		// The angle in degrees times 60 gives nautical miles, 1.1515 turns that into statute miles
		// and 1.609344 into kilometres.
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;

		return (dist);
	}

	/**
	 * This function converts decimal degrees to radians
	 */
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/**
	 * This function converts radians to decimal degrees
	 */
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
