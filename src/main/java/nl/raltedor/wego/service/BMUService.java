/*
 * Serves the app's screens by wrapping the remote booking communicator. Each public method
 * resolves the current user through getUser, picks that user's driver or owner role string, and
 * forwards the call. Around the reply it sorts, filters, caches, or writes device calendar and
 * preference entries. The user is built by login from the role list the server returns, or by
 * restoreState from a Bundle that saveState filled. When no user is present, getUser runs a
 * relogin on a pool thread with the stored credentials and polls until it finishes. The owner's
 * cars are fetched once the same way and kept in carsOwner, and resources are cached for two
 * hours.
 */
package nl.raltedor.wego.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoException;
import nl.raltedor.wego.WeGoPreferences;
import nl.raltedor.wego.communication.BMUCommunicator;
import nl.raltedor.wego.model.Booking;
import nl.raltedor.wego.model.BookingRequest;
import nl.raltedor.wego.model.CarResource;
import nl.raltedor.wego.model.Location;
import nl.raltedor.wego.model.RepeatSchedule;
import nl.raltedor.wego.model.Resource;
import nl.raltedor.wego.model.SearchResult;
import nl.raltedor.wego.model.TimeFrame;
import nl.raltedor.wego.model.User;
import nl.raltedor.wego.model.UserLocation;
import nl.raltedor.wego.persistency.DeelautoPersistencyManager;
import nl.raltedor.wego.provider.Provider;
import nl.raltedor.wego.util.CalendarUtils;
import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.PreferencesUtil;

public final class BMUService {

	private final static String LOG_TAG = "BMUService";

	// KEYS:
	private final static String KEY_USER_NAME = "username";
	private final static String KEY_PASSWORD = "password";
	private final static String KEY_LATITUDE = "latitude";
	private final static String KEY_LONGITUDE = "longitude";
	private final static String KEY_PERSON_ROLE = "personRole";
	private final static String KEY_CONSUMER_ROLE = "consumerRole";
	private final static String KEY_CUSTOMER_ROLE = "customerRole";
	private final static String KEY_DRIVER_ROLE = "driverRole";
	private final static String KEY_OWNER_ROLE = "ownerRole";
	private final static String KEY_SUPPLIER_ROLE = "supplierRole";

	private final static String ROLE_PERSON = "Person";
	private final static String ROLE_CONSUMER = "Consumer";
	private final static String ROLE_OWNER = "Owner";
	private final static String ROLE_DRIVER = "Driver";
	private final static String ROLE_CUSTOMER = "Customer";
	private final static String ROLE_SUPPLIER = "Supplier";

	private boolean isLoggedIn;
	/**
	 * Each of these two flags is set just before its background task starts and cleared in that
	 * task's onPostExecute. getUser and getCarsOwner poll them to know when the task's result is
	 * in place.
	 */
	private boolean isBusyWithLoggingIn;
	private boolean isBusyWithGettingCars;
	/**
	 * Filled by GetCarsTask. The owner calendar and owner current-ride lookups use only its first
	 * car.
	 */
	private List<CarResource> carsOwner;
	private User user;
	private SharedPreferences prefs;
	private Context context;

	private BMUCommunicator communicator;

	private DeelautoPersistencyManager persistencyManager;
	/**
	 * Resources by id. getCache drops the whole map once two hours have passed since
	 * firstCacheUpdate.
	 */
	private Map<Integer, Resource> resourceCache;
	private Calendar firstCacheUpdate;

	public BMUService(SharedPreferences prefs, Context context) {

		this.prefs = prefs;
		this.context = context;
		this.communicator = new BMUCommunicator(prefs, context);
		this.persistencyManager = DeelautoPersistencyManager.getInstance(context);

		this.user = null;
		this.isLoggedIn = false;
	}

	/**
	 * When no user is set, this starts ReloginTask and polls the busy flag. After the block, user
	 * is non-null: either relogin set it or the fallback built it.
	 */
	public synchronized User getUser() {

		if (user == null) {
			isBusyWithLoggingIn = true;
			new ReloginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			int counter = 0;
			// 60 polls of 100 ms cap the wait at about 6 seconds. After that the fallback below
			// applies even if relogin is still running. wait releases the lock that login takes.
			while (isBusyWithLoggingIn && counter < 60) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counter++;
			}
			// This runs if relogin failed, found no stored credentials, or outlasted the poll cap.
			// The resulting user holds only the stored email and password, with no role set by
			// this code.
			if (user == null) {
				String userName = prefs.getString("paramLoginEmailAddress", null);
				String password = prefs.getString("paramLoginPassword", null);
				user = new User(userName, password);
			}
		}
		return user;
	}

	public List<SearchResult> searchResources(Location location, TimeFrame timeFrame, int radius) {

		// For the same preference, getRadius uses 999999 instead.
		if (prefs.getBoolean("PARAM_SEARCH_ALL_CARS", false)) {
			radius = 100000;
		}

		return communicator.requestSearchResources(getUser().getDriverRole(), location, radius, timeFrame);
	}

	public boolean reportOdo(int resourceId, int odoValue) {
		return communicator.reportOdo(getUser(), resourceId, odoValue);
	}

	/**
	 * Merges the calendar items and availability of the first owner car, then sorts them by actual
	 * start. Returns an empty list when there is no car.
	 */
	public List<Booking> getAvailabilityOwner() {

		List<Booking> retval;

		if (getUser() == null) {
			retval = new ArrayList<Booking>();
		} else {

			if (!CollectionUtils.isFilled(carsOwner)) {
				getCarsOwner();
			}

			if (!CollectionUtils.isFilled(carsOwner)) {
				retval = new ArrayList<Booking>();
			} else {

				Calendar start = Calendar.getInstance();
				// end is cloned before start moves back, so both derive from the same instant. The
				// window runs from seven days ago to two months ahead.
				Calendar end = (Calendar) start.clone();
				end.add(Calendar.MONTH, 2);
				start.add(Calendar.DAY_OF_MONTH, -7);

				retval = communicator.getCalendar(getUser().getOwnerRole(), carsOwner.get(0), start, end);
				// addAll appends to the list the communicator returned for getCalendar, so that
				// list is also the result.
				retval.addAll(communicator.getAvailability(getUser().getOwnerRole(), carsOwner.get(0), start, end));

				// sort stuff
				Collections.sort(retval, new Comparator<Booking>() {

					@Override
					public int compare(Booking lhs, Booking rhs) {
						return lhs.getActual().getStartDate().compareTo(rhs.getActual().getStartDate());
					}
				});

			}
		}

		return retval;
	}

	public List<Booking> getAvailability(CarResource resource, Calendar start, Calendar end) {

		List<Booking> retval;

		// Returns an empty list without a server call when the user has no driver role or the
		// resource is null.
		if (getUser().getDriverRole() == null || resource == null) {
			retval = new ArrayList<Booking>();
		} else {

			retval = communicator.getAvailability(getUser().getDriverRole(), resource, start, end);

			// sort stuff
			Collections.sort(retval, new Comparator<Booking>() {

				@Override
				public int compare(Booking lhs, Booking rhs) {
					return lhs.getActual().getStartDate().compareTo(rhs.getActual().getStartDate());
				}
			});

		}

		return retval;

	}

	/**
	 * The driver role is checked before the owner role. An owner's current ride is looked up for
	 * the first car only, and a user with neither role gets an exception naming their email
	 * address.
	 */
	public Booking getCurrentRide() throws WeGoException {

		Booking retval;
		if (getUser() == null) {
			retval = null;
		} else if (getUser().isDriver()) {
			retval = communicator.getCurrentRide(getUser().getDriverRole());
		} else if (getUser().isOwner()) {

			if (!CollectionUtils.isFilled(carsOwner)) {
				getCarsOwner();
			}

			if (!CollectionUtils.isFilled(carsOwner)) {
				throw new WeGoException(context.getString(R.string.message_owner_no_car));
			} else {
				retval = communicator.getCurrentRideOwner(getUser().getOwnerRole(), carsOwner.get(0));
			}

		} else {
			throw new WeGoException(context.getString(R.string.message_no_driver_role, getUser().getEmailAddress()));
		}

		return retval;
	}

	/**
	 * Only drivers get a result. Any other logged-in user gets a WeGoException.
	 */
	public Booking getLastRide() throws WeGoException {

		Booking retval;
		if (getUser() == null) {
			retval = null;
		} else if (getUser().isDriver()) {
			retval = communicator.getLastRide(getUser().getDriverRole());
		} else {
			throw new WeGoException(context.getString(R.string.message_no_driver_role, getUser().getEmailAddress()));
		}

		return retval;
	}

	public boolean locateUser(UserLocation userLocation) throws WeGoException {

		boolean bln;
		if (getUser() == null) {
			bln = false;
		} else if (getUser().isDriver()) {
			bln = communicator.locateUser(getUser().getDriverRole(), userLocation);
		} else {
			throw new WeGoException(context.getString(R.string.message_no_driver_role, getUser().getEmailAddress()));
		}

		return bln;
	}

	public boolean reportIssue(Booking booking, String key, String value, String remark) {
		// A driver reports on the booking, anyone else (an owner) on the booking's car.
		return communicator.reportIssue(getUser(), getUser().isDriver() ? booking.getBookingId()
				: booking.getResource().getId(), key, value, remark);
	}

	public boolean reportIssue(Resource resource, String key, String value, String remark) {
		return communicator.reportIssue(getUser(), resource.getId(), key, value, remark);
	}

	/**
	 * Returns false without contacting the server when the booking or location is null. The
	 * booking's usage and damage type are sent along with the open request.
	 */
	public boolean openCar(Booking booking, Location location) {
		boolean retval = false;
		if (booking != null && location != null) {
			retval = communicator.openCar(getUser().getDriverRole(), booking.getBookingId(), location,
					booking.getUsage(), booking.getDamageCarType());
		}
		return retval;
	}

	/**
	 * Owner variant: opening a car is a check-out by resource id under the owner role.
	 */
	public boolean openCar(Resource resource, Location location) {

		boolean retval = false;
		if (resource != null && location != null) {
			retval = communicator.checkOutCar(getUser().getOwnerRole(), resource.getId(), location);
		}
		return retval;

	}

	public boolean closeCar(Booking booking, Location location, boolean isFinished) {
		boolean retval = false;
		if (booking != null && location != null) {
			retval = communicator.closeCar(getUser().getDriverRole(), booking.getBookingId(), location, isFinished);
		}
		return retval;
	}

	/**
	 * Owner variant: closing a car is a check-in by resource id under the owner role.
	 */
	public boolean closeCar(Resource resource, Location location) {

		boolean retval = false;
		if (resource != null && location != null) {
			retval = communicator.checkInCar(getUser().getOwnerRole(), resource.getId(), location);
		}
		return retval;
	}

	/**
	 * A driver locates the car through the booking and its resource id.
	 */
	public Location getLastKnownLocationCar(Booking booking) {
		return communicator.getLastKnownLocationCar(getUser().getDriverRole(), booking.getBookingId(), booking
				.getResource().getId());
	}

	public Location getLastKnownLocationCar(Resource resource) {
		return communicator.getLastKnownLocationCar(getUser().getOwnerRole(), resource.getId());
	}

	public List<SearchResult> searchHomeResources(TimeFrame timeFrame) {
		return communicator.requestSearchResources(getUser().getDriverRole(), getUser().getLocation(), getRadius(),
				timeFrame);
	}

	/**
	 * Runs the same search as searchHomeResources. It keeps only results whose resource id appears
	 * in the locally stored favorites, and a null or empty search gives an empty list.
	 */
	public List<SearchResult> searchFavoriteResources(TimeFrame timeFrame) {

		List<SearchResult> result = communicator.requestSearchResources(getUser().getDriverRole(), getUser()
				.getLocation(), getRadius(), timeFrame);
		List<SearchResult> retval = new ArrayList<SearchResult>();
		if (CollectionUtils.isFilled(result)) {
			List<Integer> favorites = persistencyManager.getFavoriteCars();
			for (SearchResult searchResult : result) {
				if (favorites.contains(searchResult.getResource().getId())) {
					retval.add(searchResult);
				}
			}
		}

		return retval;
	}

	/**
	 * Fetches only while carsOwner is null or empty. The loop sleeps in 100 ms steps, with no cap,
	 * until GetCarsTask clears the flag. AsyncTask delivers onPostExecute on the main thread,
	 * which must be free to run it for this loop to end.
	 */
	public List<CarResource> getCarsOwner() {

		if (!CollectionUtils.isFilled(carsOwner)) {
			isBusyWithGettingCars = true;
			Log.d(LOG_TAG, "Cars found starting");
			new GetCarsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			while (isBusyWithGettingCars) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(LOG_TAG, "Ready gettings cars. Cars found = " + carsOwner.size());
		return carsOwner;
	}

	/**
	 * Drivers create either a single booking or, with a repeat schedule and an end date, one
	 * scheduled booking over expanded time frames. Other users create an owner calendar item with
	 * a fixed remark. Success means a positive id, which is also stored as lastBookingId.
	 */
	public boolean createBooking(BookingRequest bookingRequest) {

		int bookingId = -1;

		if (getUser().isDriver()) {

			if (!RepeatSchedule.NoRepeat.equals(bookingRequest.getRepeatSchedule())
					&& bookingRequest.getRepeatEndDate() != null) {

				List<TimeFrame> timeFrames = new ArrayList<TimeFrame>();
				// afterEnd is the day after the repeat end date, so an occurrence ending on that
				// date is still included. Example: a weekly slot with the repeat end at midnight
				// of day 14 yields frames on days 0, 7 and 14. The day-14 slot ends before
				// afterEnd at day 15, while the day-21 slot does not.
				Calendar afterEnd = (Calendar) bookingRequest.getRepeatEndDate().clone();
				afterEnd.add(Calendar.DAY_OF_MONTH, 1);
				Calendar start = (Calendar) bookingRequest.getTimeFrame().getStartDate().clone();
				Calendar end = (Calendar) bookingRequest.getTimeFrame().getEndDate().clone();

				while (end.before(afterEnd)) {
					// Each occurrence stores clones, because start and end keep moving. Monthly
					// steps use Calendar month arithmetic, which clamps the day to the end of a
					// shorter month.
					TimeFrame tf = new TimeFrame();
					tf.setStartDate((Calendar) start.clone());
					tf.setEndDate((Calendar) end.clone());
					timeFrames.add(tf);
					switch (bookingRequest.getRepeatSchedule()) {

						case Daily:
							start.add(Calendar.DAY_OF_MONTH, 1);
							end.add(Calendar.DAY_OF_MONTH, 1);
							break;
						case Weekly:
							start.add(Calendar.DAY_OF_MONTH, 7);
							end.add(Calendar.DAY_OF_MONTH, 7);
							break;
						case BiWeekly:
							start.add(Calendar.DAY_OF_MONTH, 14);
							end.add(Calendar.DAY_OF_MONTH, 14);
							break;
						case Monthly:
							start.add(Calendar.MONTH, 1);
							end.add(Calendar.MONTH, 1);
							break;
					}
				}

				bookingId = communicator.createScheduledBooking(getUser().getDriverRole(), bookingRequest.getOption(),
						bookingRequest.getResource(), timeFrames, bookingRequest.getRemark());
				// Every frame gets a device calendar event, all carrying the one id returned for
				// the scheduled booking.
				for (TimeFrame tf : timeFrames) {
					CalendarUtils.addCalendarEvent(prefs, context, tf, bookingRequest, bookingId);
				}
			} else {
				bookingId = communicator.createBooking(getUser().getDriverRole(), bookingRequest.getOption(),
						bookingRequest.getResource(), bookingRequest.getTimeFrame(), bookingRequest.getRemark());
				CalendarUtils.addCalendarEvent(prefs, context, bookingRequest, bookingId);
			}

		} else {
			bookingId = communicator.createCalendarItem(getUser().getOwnerRole(), bookingRequest.getResource(),
					bookingRequest.getTimeFrame(), "Eigen gebruik");
		}

		if (bookingId > 0) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("lastBookingId", bookingId);
			edit.commit();

		}

		return bookingId > 0;
	}

	/**
	 * Owners cancel a calendar item by car and calendar id. Everyone else cancels as a driver, and
	 * the device calendar event is removed only after the server confirms.
	 */
	public boolean cancelBooking(Booking booking) {

		boolean bln;

		if (getUser().isOwner()) {
			bln = communicator.cancelCalendarItem(getUser().getOwnerRole(), booking.getResource().getId(),
					booking.getCalendarId());
		} else {
			bln = communicator.cancelBooking(getUser().getDriverRole(), booking.getBookingId());
			if (bln) {
				CalendarUtils.deleteCalendarEvent(context, booking);
			}
		}

		return bln;
	}

	/**
	 * Non-drivers get false without a server call.
	 */
	public boolean reviewBooking(Booking booking) {

		boolean bln = false;
		if (getUser().isDriver()) {
			bln = communicator.review(getUser().getDriverRole(), booking.getBookingId(), booking.getRating(),
					booking.getReviewNote());
		}

		return bln;
	}

	/**
	 * Same split as cancelBooking. An owner changes the calendar item's time and remark, while a
	 * driver changes the booking's actual time frame and then updates the device calendar event on
	 * success.
	 */
	public boolean alterBooking(Booking booking) {

		boolean bln;
		if (getUser().isOwner()) {
			bln = communicator.alterCalendarItem(getUser().getOwnerRole(), booking.getResource().getId(),
					booking.getCalendarId(), booking.getActual(), booking.getRemark());
		} else {
			bln = communicator.alterBooking(this.getUser().getDriverRole(), booking.getBookingId(), booking.getActual());
			if (bln) {
				CalendarUtils.updateCalendarEvent(context, booking);
			}
		}

		return bln;

	}

	/**
	 * The window runs from now to one year ahead. Owners get calendar items; everyone else gets
	 * bookings under the driver role.
	 */
	public List<Booking> getFutureBookings() {

		Calendar start = new GregorianCalendar();
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, 1);

		List<Booking> retval;
		if (getUser().isOwner()) {
			retval = communicator.getCalendarItems(getUser().getOwnerRole(), start, end);
		} else {
			// then a driver
			retval = communicator.getBookings(getUser().getDriverRole(), start, end);
		}

		return retval;
	}

	/**
	 * Bookings on the owner's cars, from midnight seven days back to one year ahead. Milliseconds
	 * are not cleared from start.
	 */
	public List<Booking> getFutureRents() {

		Calendar start = new GregorianCalendar();
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, 1);
		start.add(Calendar.DAY_OF_MONTH, -7);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);

		return communicator.getBookings(getUser().getOwnerRole(), start, end);
	}

	/**
	 * The driver's bookings over the past year, up to now.
	 */
	public List<Booking> getArchivedBookings() {

		Calendar end = new GregorianCalendar();
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.YEAR, -1);

		return communicator.getBookings(getUser().getDriverRole(), start, end);
	}

	/**
	 * Same one-year window as getArchivedBookings, but queried under the owner role.
	 */
	public List<Booking> getArchivedSupplierBookings() {

		Calendar end = new GregorianCalendar();
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.YEAR, -1);

		return communicator.getBookings(getUser().getOwnerRole(), start, end);
	}

	/**
	 * Returns false without a server call when either stored credential is missing. A
	 * LoginException from login passes through to ReloginTask, which logs it.
	 */
	private boolean relogin() throws LoginException {
		String userName = prefs.getString("paramLoginEmailAddress", null);
		String password = prefs.getString("paramLoginPassword", null);

		if (userName != null && password != null) {
			Log.e(LOG_TAG, "Performing relogin");
			return login(userName, password);
		} else {
			return false;
		}
	}

	/**
	 * On success this builds a fresh User and assigns each server role by its name prefix. It then
	 * replaces user with what getUserInfo returns and registers the stored device token. It is
	 * synchronized on the same monitor getUser waits on.
	 */
	public synchronized boolean login(String loginname, String password) throws LoginException {

		isLoggedIn = communicator.login(loginname, password);

		if (isLoggedIn) {
			user = new User(loginname, password);

			List<String> roleList = communicator.requestUserRoles();
			// Prefixes are tested in this order, and the first match wins. A later role with the
			// same prefix overwrites an earlier one.
			for (String role : roleList) {
				if (role.startsWith(ROLE_PERSON)) {
					user.setPersonRole(role);
				} else if (role.startsWith(ROLE_CONSUMER)) {
					user.setConsumerRole(role);
				} else if (role.startsWith(ROLE_CUSTOMER)) {
					user.setCustomerRole(role);
				} else if (role.startsWith(ROLE_SUPPLIER)) {
					user.setSupplierRole(role);
				} else if (role.startsWith(ROLE_DRIVER)) {
					user.setDriverRole(role);
				} else if (role.startsWith(ROLE_OWNER)) {
					user.setOwnerRole(role);
				}
			}
			// for gemeente amsterdam:
			if (PreferencesUtil.isGemeenteAmsterdam(prefs)) {
				// Under that preference, the user is kept without an owner role whatever the
				// server returned.
				user.setOwnerRole(null);
			}

			user = communicator.getUserInfo(user);

			communicator.registerDevice(prefs.getString("device_token", null));
			return isLoggedIn;

		} else {
			return false;
		}
	}

	/**
	 * Clears the in-memory user and switches off automatic login. The stored email and password
	 * are left in place, so a later getUser still relogins with them.
	 */
	public void logout() {

		isLoggedIn = false;
		user = null;
		isLoggedIn = false;

		Log.d(LOG_TAG, "Logged out. User set to null");

		// reset auto login boolean
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("paramLoginAutomatically", false);
		edit.commit();
	}

	/**
	 * Fetched under the consumer role. The resource is attached through getResource, so repeated
	 * lookups of the same car come from the cache.
	 */
	public Booking getBooking(int bookingId) {

		Booking retval = communicator.getBooking(getUser().getConsumerRole(), bookingId);
		retval.setResource(getResource(retval.getResourceId()));

		return retval;
	}

	public boolean subscribe(String email) {

		return communicator.subscribe(email, Provider.providerId());
	}

	/**
	 * Ignored unless a login succeeded in this instance, and restoreState does not set that flag.
	 * login registers the stored token itself.
	 */
	public void registerDevice(String deviceToken) {

		if (isLoggedIn) {
			communicator.registerDevice(deviceToken);
		}
	}

	public String getPhoneNumberNextDriver() {
		return communicator.getPhoneNumberNextUser(getUser().getDriverRole());
	}

	/**
	 * On a cache miss, this fetches under the driver role, or under the owner role when the user
	 * has no driver role.
	 */
	public synchronized Resource getResource(int resourceId) {
		Resource retval = getCache().get(resourceId);
		if (retval == null) {
			retval = communicator.getResource(
					(getUser().getDriverRole() != null ? getUser().getDriverRole() : getUser().getOwnerRole()),
					resourceId);
			getCache().put(resourceId, retval);
		}

		return retval;
	}

	/**
	 * The radius comes from preferences, or the search-all flag overrides it.
	 */
	private int getRadius() {
		return prefs.getBoolean("PARAM_SEARCH_ALL_CARS", false) ? 999999
				: prefs.getInt("paramRadius", WeGoPreferences.PARAM_DEFAULT_VALUE_RADIUS);
	}

	/**
	 * The whole map is replaced when it is missing or older than two hours. For example, one
	 * created at 10:00 is discarded by a call at 12:01. The age counts from the map's creation,
	 * not from its latest put.
	 */
	private Map<Integer, Resource> getCache() {

		Calendar valuesValidUntil = null;
		if (firstCacheUpdate != null) {
			valuesValidUntil = (Calendar) firstCacheUpdate.clone();
			valuesValidUntil.add(Calendar.HOUR_OF_DAY, 2);
		}
		// valuesValidUntil is null only when firstCacheUpdate is null, and that case is tested
		// first, so before is never called on null.
		if (firstCacheUpdate == null || resourceCache == null || valuesValidUntil.before(new GregorianCalendar())) {
			resourceCache = new HashMap<Integer, Resource>();
			firstCacheUpdate = new GregorianCalendar();
		}

		return resourceCache;
	}

	/**
	 * Calls getUser first, which can start a relogin and wait. It then writes the credentials,
	 * roles and location under the KEY_ constants that restoreState reads.
	 */
	public void saveState(Bundle outState) {

		User user = getUser();
		if (outState != null && user != null) {
			outState.putString(KEY_USER_NAME, user.getUsername());
			outState.putString(KEY_PASSWORD, user.getPassword());
			outState.putString(KEY_PERSON_ROLE, user.getPersonRole());
			outState.putString(KEY_CONSUMER_ROLE, user.getConsumerRole());
			outState.putString(KEY_CUSTOMER_ROLE, user.getCustomerRole());
			outState.putString(KEY_DRIVER_ROLE, user.getDriverRole());
			outState.putString(KEY_OWNER_ROLE, user.getOwnerRole());
			outState.putString(KEY_SUPPLIER_ROLE, user.getSupplierRole());
			if (user.getLocation() != null) {
				outState.putDouble(KEY_LATITUDE, user.getLocation().getLatitude());
				outState.putDouble(KEY_LONGITUDE, user.getLocation().getLongitude());
			}
		}

	}

	/**
	 * Rebuilds the user from the keys saveState wrote and marks it active. isLoggedIn is left
	 * unchanged, and nothing is fetched from the server.
	 */
	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			Log.e(LOG_TAG, "Restoring state");
			user = new User(bundle.getString(KEY_USER_NAME), bundle.getString(KEY_PASSWORD));
			user.setPersonRole(bundle.getString(KEY_PERSON_ROLE));
			user.setConsumerRole(bundle.getString(KEY_CONSUMER_ROLE));
			user.setCustomerRole(bundle.getString(KEY_CUSTOMER_ROLE));
			user.setDriverRole(bundle.getString(KEY_DRIVER_ROLE));
			user.setOwnerRole(bundle.getString(KEY_OWNER_ROLE));
			user.setSupplierRole(bundle.getString(KEY_SUPPLIER_ROLE));
			// A location is restored only when one was saved.
			if (bundle.containsKey(KEY_LATITUDE)) {
				user.setLocation(new Location("BMU"));
				user.getLocation().setLatitude(bundle.getDouble(KEY_LATITUDE));
				user.getLocation().setLongitude(bundle.getDouble(KEY_LONGITUDE));
			}
			user.setActive(true);
			Log.d(LOG_TAG, "User set");
		}
	}

	/**
	 * Inner classes
	 * 
	 * 
	 */

	class GetCarsTask extends AsyncTask<Object, Integer, List<CarResource>> {

		@Override
		protected List<CarResource> doInBackground(Object... params) {
			// Runs on a pool thread. The getUser call here can itself start a relogin if no user
			// is set.
			return communicator.getCars(getUser().getOwnerRole());
		}

		@Override
		protected void onPostExecute(List<CarResource> result) {
			// carsOwner is assigned before the flag clears, so the polling getCarsOwner sees the
			// list as soon as it stops waiting.
			carsOwner = result;
			Log.d(LOG_TAG, "Cars found: " + carsOwner.size() + " " + carsOwner.toString());
			isBusyWithGettingCars = false;
		}
	}

	class ReloginTask extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {

			// The returned value is always null. Only the flag cleared in onPostExecute tells
			// getUser that relogin is done.
			Log.d(LOG_TAG, "User empty. Try to relogin");

			try {
				relogin();
			} catch (LoginException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing the flag lets getUser stop polling before its cap of 60 polls.
			isBusyWithLoggingIn = false;
		}
	}
}
