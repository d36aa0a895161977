// Stand-in for the Google Analytics for Android tracker (com.google.android.apps.analytics): it
// records the session, page views and events the app reports and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId;
	private final List<String> pageViews = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps only the account id, ignoring dispatchPeriod and context; unlike the real tracker,
	 * nothing recorded is ever sent.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public synchronized void stopSession() {
		this.accountId = null;
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized String getAccountId() {
		return accountId;
	}

	public synchronized List<String> getPageViews() {
		return new ArrayList<String>(pageViews);
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
