package nl.raltedor.wego.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.model.User;
import nl.raltedor.wego.util.PreferencesUtil;

/**
 * Hosts the app's tabs. Which tabs appear depends on the WeGoDirect preference and on whether the
 * current user is a driver. Other activities switch tabs by broadcasting
 * "nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB" with an int extra "PARAM_SELECTED_TAB".
 */
public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener{

	/**
	 * Will contains the icons used in the tabbar. Uses's static fields in order to prevent re-instantiation of the fields upon rotation.
	 */
    private static Drawable homeIcon ;
    private static Drawable newIcon ;
    private static Drawable calendarIcon ;
    private static Drawable reviewIcon ;
    private static Drawable myCarIcon ;

    private IntentFilter changeTabFilter; 
    private User currentUser;

    /**
     * Broadcast receiver to catch the tab changing broadcasted by other activities.
     */
    private BroadcastReceiver changeTabReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra falls back to tab 0, which is always the Home tab.
			int tab = intent.getIntExtra("PARAM_SELECTED_TAB", 0);
			Log.d(LOG_TAG, "Switching to tab " + tab);
			switchTo(tab);
		}
    };
    
    private boolean isUsingWeGoDirect;

	private static final String LOG_TAG = "MainTabActivity";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);

	    // Runs before getUser() below, so the user is read only after the saved state has been
	    // handed back to the service.
	    if(savedInstanceState!=null){
	    	((WeGoApplication)getApplicationContext()).getBmuService().restoreState(savedInstanceState);
	    }
	    
	    SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
	    
	    setContentView(R.layout.main);

		
	    changeTabFilter = new IntentFilter();
	    changeTabFilter.addAction("nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB");
	    // Paired with the single unregisterReceiver call in onDestroy. Registering twice or
	    // skipping this would unbalance that call, and Android throws on unregistering a receiver
	    // that is not registered.
	    registerReceiver(changeTabReceiver, changeTabFilter);
	    Log.d(LOG_TAG, changeTabReceiver.getClass().getName()+" registered");
	    
	    // Each icon is loaded only while its static field is still null, so later recreations of
	    // this activity reuse it.
	    if(MainTabActivity.homeIcon == null){
	    	MainTabActivity.homeIcon = getResources().getDrawable(R.drawable.home_selected);
	    }
	    	
        if(MainTabActivity.newIcon == null){
        	MainTabActivity.newIcon = getResources().getDrawable(R.drawable.create_selected);
        }

        if(MainTabActivity.calendarIcon == null){
        	MainTabActivity.calendarIcon = getResources().getDrawable(R.drawable.calendar_selected);
        }

        if(MainTabActivity.reviewIcon == null){
        	MainTabActivity.reviewIcon = getResources().getDrawable(R.drawable.star_selected);
        }
        
        if(MainTabActivity.myCarIcon == null){
        	MainTabActivity.myCarIcon = getResources().getDrawable(R.drawable.delivery_selected);
        }
        
        
        isUsingWeGoDirect = PreferencesUtil.isUsingWeGoDirect(settings);
	    
	    this.currentUser = ((WeGoApplication)getApplicationContext()).getBmuService().getUser();

	    getTabHost().setOnTabChangedListener(this);
	    
	    // Tabs are indexed in the order they are added: Home is 0 and the new-reservation tab is
	    // 1. Later indices vary with the user type and the preference.
	    getTabHost().addTab(getHomeTab());
	    
	    getTabHost().addTab(getNewReservationTab());
	    
	    if(!isUsingWeGoDirect){
		    // The literal prefix test is always true. The owner branch therefore depends only on a
		    // non-null user who is not a driver. A null user gets the reservation and review tabs.
		    if("WeGo-Public".startsWith("WeGo") && this.currentUser != null && !this.currentUser.isDriver()){
		    	getTabHost().addTab(getRentListTab());
		    }else{
			    
			    getTabHost().addTab(getReservationsListTab());
			    getTabHost().addTab(getRatingAndReviewTab());		    
		    }
	    }else{
	    	getTabHost().addTab(getRatingAndReviewTab());		    
	    }
	    
	    // Owners get a My Cars tab as the last tab.
	    if("WeGo-Public".startsWith("WeGo") && this.currentUser != null && !this.currentUser.isDriver()){
		    getTabHost().addTab(getMyCarsTab());
	    }
	    
	    colorTabs();
	}
	
	/**
	 * The index is a position in the order tabs were added, so the same number can land on
	 * different tabs for owners and drivers.
	 */
	public final void switchTo(int tab){
		getTabHost().setCurrentTab(tab);		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	    
	    ((WeGoApplication)getApplicationContext()).getBmuService().saveState(outState);
	}

	@Override
	public void onTabChanged(String tabId) {
		colorTabs();
	}
	
	
	/**
	 * Utility method to create the Rent List tab.
	 * 
	 * @return the tabspec instance for the Rent List tab.
	 */
	protected final TabHost.TabSpec getRentListTab(){
	    TabHost.TabSpec rentList = getTabHost().newTabSpec(getString(R.string.tabspec_rent_list));
	    rentList.setIndicator(getString(R.string.tabspec_rent_list),calendarIcon);
	    
	    Intent rentListIntent = new Intent(this, RentListActivity.class);
	    
	    rentList.setContent(rentListIntent);
	    return rentList;
	}

	/**
	 * Utility method to create the My Cars tab.
	 * 
	 * @return the tabspec instance for the My Cars tab.
	 */
	protected final TabHost.TabSpec getMyCarsTab(){
	    TabHost.TabSpec myCars = getTabHost().newTabSpec(getString(R.string.tabspec_my_cars));
	    myCars.setIndicator(getString(R.string.tabspec_my_cars),MainTabActivity.myCarIcon);
	    
	    Intent myCarsIntent = new Intent(this, OwnerResourcesListActivity.class);
	    
	    myCars.setContent(myCarsIntent);
	    return myCars;
	}
	
	/**
	 * Utility method to create the Rating & review tab.
	 * 
	 * @return the tabspec instance for the Rating & review tab.
	 */
	protected final TabHost.TabSpec getRatingAndReviewTab(){
	    TabHost.TabSpec ratingAndReview = getTabHost().newTabSpec(getString(R.string.tabspec_rating_and_review));
	    ratingAndReview.setIndicator(getString(R.string.tabspec_rating_and_review),MainTabActivity.reviewIcon);
	    
	    Intent ratingAndReviewIntent = new Intent(this, RatingAndReviewActivity.class);
	    
	    ratingAndReview.setContent(ratingAndReviewIntent);
	    return ratingAndReview;
	}
	
	/**
	 * Utility method to create the Reservations List tab.
	 * 
	 * @return the tabspec instance for the Reservations List tab.
	 */
	protected final TabHost.TabSpec getReservationsListTab(){
	    TabHost.TabSpec reservations = getTabHost().newTabSpec(getString(R.string.tabspec_reservations));
	    reservations.setIndicator(getString(R.string.tabspec_reservations),MainTabActivity.calendarIcon);
	    
	    Intent reservationsIntent = new Intent(this, ReservationList.class);
	    
	    reservations.setContent(reservationsIntent);
	    return reservations;
	}

	/**
	 * Utility method to create the Home tab.
	 * 
	 * @return the tabspec instance for the Home tab.
	 */
	protected final TabHost.TabSpec getHomeTab(){
	    TabHost.TabSpec home = getTabHost().newTabSpec(getString(R.string.tabspec_home));
	    home.setIndicator(getString(R.string.tabspec_home),MainTabActivity.homeIcon);
	    
	    Intent homeIntent = new Intent(this, HomeActivity.class);

	    home.setContent(homeIntent);
	    return home;
	}
	
	/**
	 * Utility method to create the New Reservation tab.
	 * 
	 * @return the tabspec instance for the New Reservation tab.
	 */
	protected final TabHost.TabSpec getNewReservationTab(){
		String tabspecName;

	    tabspecName = getString(R.string.tabspec_new_reservation);
	    // if running WeGo and the user is an owner
		if("WeGo-Public".startsWith("WeGo") && this.currentUser != null && !this.currentUser.isDriver()){
			tabspecName = getString(R.string.tabspec_new_reservation_owner);
		}
	    
	    TabHost.TabSpec newReservation = getTabHost().newTabSpec(tabspecName);
	    newReservation.setIndicator(tabspecName, MainTabActivity.newIcon);
	    
	    // A driver gets NewReservation, while an owner or a null user gets NewOwnReservation.
	    // WeGoDirect replaces both with CurrentLocation.
	    Intent intent = new Intent(this,((this.currentUser != null && this.currentUser.isDriver())?NewReservation.class:NewOwnReservation.class));
	    
	    if(isUsingWeGoDirect){
	    	 intent = new Intent(this,CurrentLocation.class);
	    }
	    
	    newReservation.setContent(intent);	    
	    return newReservation;
	}
	
	
	/**
	 * Runs on every tab change. It paints every tab as unselected, then paints the current tab and
	 * the host gray.
	 */
	protected void colorTabs(){
		
        Resources resources = getResources();
        
		int unselectedTabHostColor = resources.getColor(R.color.tab_unselected);
		int selectedTabHostColor = Color.GRAY;
		
		for (int i = 0; i < getTabWidget().getChildCount(); i++) {
			getTabWidget().getChildAt(i).setBackgroundColor(unselectedTabHostColor);
		}
		// Needs at least one tab. With none, getCurrentTab() is -1 and getChildAt returns null.
		getTabWidget().getChildAt(getTabHost().getCurrentTab()).setBackgroundColor(selectedTabHostColor);
		getTabHost().setBackgroundColor(selectedTabHostColor);
	}
	
	
	@Override
	public void onDestroy() {
	    unregisterReceiver(changeTabReceiver);
	    Log.d(LOG_TAG, changeTabReceiver.getClass().getName()+" unregistered");
		super.onDestroy();
	}
}
