package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.StatementHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.FaqCategory;
import com.talbetix.android.onlineservices.data.model.Location;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.data.model.PaymentStatus;
import com.talbetix.android.onlineservices.data.model.PerformanceDate;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.ScreenShot;
import com.talbetix.android.onlineservices.view.fragment.AppFragment;
import com.talbetix.android.onlineservices.view.fragment.BmiLiveMainFragment;
import com.talbetix.android.onlineservices.view.fragment.CareerAdviceFragment;
import com.talbetix.android.onlineservices.view.fragment.CatalogListFragment;
import com.talbetix.android.onlineservices.view.fragment.ContactBMIFragment;
import com.talbetix.android.onlineservices.view.fragment.ContactInfoFragment;
import com.talbetix.android.onlineservices.view.fragment.DirectDepositFragment;
import com.talbetix.android.onlineservices.view.fragment.EditableFragment;
import com.talbetix.android.onlineservices.view.fragment.PaperlessStatementsFragment;
import com.talbetix.android.onlineservices.view.fragment.StatementListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every app screen in one container behind a slide-out navigation menu, and keeps the wizard
 * and search state that those screens share while moving between each other.
 */
public class MainActivity extends BmiActivity implements NavActivity, DataHolder {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * The menu open and close animations both last 150 ms.
	 */
	private static final int DURATION_MS = 150;

	private LinearLayout navbarContainer;
	private LayoutInflater inflater;
	private FrameLayout appContainer;
	private ImageView cover;
	private LinearLayout screencapContainer;
	private TextView hotSpot;

	private App defaultApp;
	/* Menu Variables */
	private List<RelativeLayout> menuItems = new ArrayList<RelativeLayout>();
	private boolean overrideBack = false;
	private boolean menuOpen = false;
	private Animation closeAnim;
	private Animation openAnim;

	/* Edit Mode Variables */
	private boolean isEditing = false;
	private AppFragment appFragment;
	private FragmentManager fm;
	Context context = this;

	/**
	 * This is static, so the name of the app last shown outlives this activity instance.
	 * refreshFragment skips any app whose name equals it; onCreate clears it on a fresh start, so a
	 * new instance shows its first app.
	 */
	public static String currentAppName = "";

	/**
	 * The screenshot of the app container shown under the open menu. It is static and is recycled
	 * before every new snap in prepare.
	 */
	private static Bitmap coverBitmap = null;

	/* Class Var for referencing Current Work ID */
	private int currentWorkId;

	/* Class Var for setting Auto-pick toggle */
	private boolean autoPicked;

	/* Class Vars for holding State and City information */
	private static Option searchState;
	/**
	 * The search state, city, code and options caches are static. All instances and the static
	 * accessors share them, and they survive the activity being recreated.
	 */
	private static String searchStateCode;
	private static Option searchCity;
	private static List<Option> cachedStatesOptions;
	private static List<Option> cachedCitiesOptions;
	/**
	 * Unlike the state and city option lists, this is an instance field and is lost when the
	 * activity is recreated.
	 */
	private String cachedStateCode;

	/* Class Vars for holding "my Performances" List Information */
	private List<PerformanceHeader> cachedPerformanceHeaders;

	private String faultDescription;
	private int performerId;

	/* Class Vars for holding Performance Wizard Information */
	private int performanceVenueType;
	private int performanceAttendees;
	private String searchName;
	private PerformanceDate performanceStartDate, performanceEndDate;
	private Venue performanceVenue;
	private Band performanceBand;
	private String performerBandName;
	private List<Title> performanceTitles;

	/* Class Vars for holding Setlist Input information */
	private Venue searchVenue;
	private List<Title> setlistTitles;

	/* Class Vars for holding "Search by Title" information */
	private List<Title> cachedTitles;

	/* Class Vars for holding "Review Title Info List" information */
	private List<Integer> checkedTitleList;

	/* Class Var for holding "fromBMILive" info*/
	private boolean fromBMILive;

	/* Class Var for holding "returnBandList" info*/
	private boolean returnBandList;

	/* Class Vars for caching Band info */
	private List<Band> cachedBands;

	/* Class Vars for caching Payment information */
	private List<PaymentStatus> cachedPaymentStatus;
	private List<PaymentSchedule> cachedPaymentSchedules;
	private static List<PaymentSchedule> cachedFuturePaymentDates;
	private static List<PaymentSchedule> cachedPastPaymentDates;

	private static ArrayList<Location> cachedLocations = null;

    private static ArrayList<FaqCategory> cachedFaqs = null;

	private List<Setlist> cachedSetLists;

	@Override
	public int getCurrentWorkId() {
		return currentWorkId;
	}

	@Override
	public void setCurrentWorkId(int currentWorkId) {
		this.currentWorkId = currentWorkId;
	}

    @Override
    public void setAutoPicked(boolean autoPicked) {
        this.autoPicked = autoPicked;
    }

    @Override
    public boolean getAutoPicked() {
        return autoPicked;
    }



	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with activityStart in onStart. onResume also calls activityStart, so each
		// start or resume reports a start to the tracker.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void setfaultDescription(String faultDescription) {
		this.faultDescription = faultDescription;
	}

	@Override
	public String getfaultDescription() {
		return faultDescription;
	}

	@Override
	public int getPerformerId() {
		return performerId;
	}

	@Override
	public void setPerformerId(int performerId) {
		this.performerId = performerId;
	}

	@Override
	public int getPerformanceAttendees() {
		return performanceAttendees;
	}

	@Override
	public void setPerformanceAttendees(int performanceAttendees) {
		this.performanceAttendees = performanceAttendees;
	}

	@Override
	public int getPerformanceVenueType() {
		return performanceVenueType;
	}

	@Override
	public void setPerformanceVenueType(int performanceVenueType) {
		this.performanceVenueType = performanceVenueType;
	}

	@Override
	public List<Title> getCachedTitles() {
		return cachedTitles;
	}

	@Override
	public void setCachedTitles(List<Title> cachedTitles) {
		this.cachedTitles = cachedTitles;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		appContainer = (FrameLayout) this.findViewById(R.id.app_container);

		cover = (ImageView) this.findViewById(R.id.screencap);
		hotSpot = (TextView) this.findViewById(R.id.hotspot);
		screencapContainer = (LinearLayout) this
				.findViewById(R.id.screencap_container);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// These calls must stay in this order. setMenu sets defaultApp and needs inflater and the
		// animations' views, and refreshFragment needs both defaultApp and fm.
		defineAnimation();
		setMenu();
		fm = getSupportFragmentManager();

		if (savedInstanceState == null) {
			currentAppName = "";
		}
		// defaultApp is the first entry of the app list. If that list is empty, defaultApp stays
		// null and the login screen is started instead.
		refreshFragment(defaultApp, false, true);

	}

	@Override
	public void onResume() {

		super.onResume();
		EasyTracker.getInstance().activityStart(this);
		// context is this activity, so the tracker is pointed at it again on every resume.
		EasyTracker.getInstance().setContext(context);
		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.setAppScreen(getClass().getSimpleName());

		//Clean cached statements.
		StatementHelper.cleanStatementsDir(getApplication());
	}

	/* ********** View Controllers ************* */

	/**
	 * Opens a fragment based on the app you are in. Without an app the login
	 * screen is started instead.
	 * 
	 * @param app
	 *            sets the App
	 * @param addToBackstack
	 *            determines if the fragment should be added to backstack
	 * @param clearBackstack
	 *            passed on to the fragment as its launch flag
	 */
	public void refreshFragment(App app, boolean addToBackstack,
			boolean clearBackstack) {

		fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (app != null) {
			// Choosing the app already shown does nothing, so tapping the current menu entry does
			// not rebuild its fragment.
			if (!currentAppName.equals(app.getName())) {
				// getFragmentByApp returns null for an unknown app id, and that null would be
				// passed straight to replace.
				appFragment = getFragmentByApp(app, clearBackstack);
				ft.replace(R.id.app_container, appFragment);
				if (addToBackstack) {
					ft.addToBackStack(null);
				}
				// The loss-allowing commit lets the switch happen even after state has been saved.
				// executePendingTransactions applies it at once, so the new fragment is attached
				// before currentAppName is updated.
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
				currentAppName = app.getName();
			}
		} else {
			startActivity(LogInActivity.createIntent(getApplication()));
		}

	}

	/**
	 * returns a fragment based on the app you're in, or null for an unknown
	 * app
	 * 
	 * @param app
	 * @param clearBackstack
	 * @return
	 */
	public AppFragment getFragmentByApp(App app, boolean clearBackstack) {

		AppFragment appFragment = new AppFragment();
		Bundle args = new Bundle();

		// Only Career Advice receives the "launch" flag. Every other app gets only the "app"
		// argument.
		if (app.getAppId() == AppHelper.APP.CAREER_ADVICE.getAppId()) {
			EasyTracker.getTracker().trackView("OLS/Home");
			appFragment = new CareerAdviceFragment();
			args.putBoolean("launch", clearBackstack);

		} else if (app.getAppId() == AppHelper.APP.SUGGESTIONS.getAppId()) {

			appFragment = new ContactBMIFragment();
		} else if (app.getAppId() == AppHelper.APP.ROYALTY_STATEMENTS
				.getAppId()) {

			// Royalty and tax statements share one fragment class. The "app" argument is what
			// tells them apart.
			appFragment = new StatementListFragment();
		} else if (app.getAppId() == AppHelper.APP.BMI_LIVE.getAppId()) {
			appFragment = new BmiLiveMainFragment();
		} else if (app.getAppId() == AppHelper.APP.CATALOG.getAppId()) {

			appFragment = new CatalogListFragment();
		} else if (app.getAppId() == AppHelper.APP.TAX_STATEMENTS.getAppId()) {

			appFragment = new StatementListFragment();
		} else if (app.getAppId() == AppHelper.APP.PAPERLESS_STATEMENTS
				.getAppId()) {

			appFragment = new PaperlessStatementsFragment();
		} else if (app.getAppId() == AppHelper.APP.CONTACT_INFO.getAppId()) {

			appFragment = new ContactInfoFragment();
		} else if (app.getAppId() == AppHelper.APP.DIRECT_DEPOSIT.getAppId()) {

			EasyTracker.getTracker().trackView("OLS/Home/Direct Deposit");
			appFragment = new DirectDepositFragment();
		} else {
			// An unknown app returns before any arguments are set, so callers must handle null.
			return null;
		}

		args.putSerializable("app", app);

		// set Fragments Arguments
		appFragment.setArguments(args);

		return appFragment;
	}

	/******************
	 * Nav Set Up
	 ******************/

	/**
	 * Sets up the navigation menu with menu items and subheader
	 */
	public void setMenu() {

		navbarContainer = (LinearLayout) findViewById(R.id.navbar);

		// i is 1-based, so only the first app becomes defaultApp and starts highlighted.
		int i = 1;
		List<App> appList = BmiApplication.getAppList();
		for (final App app : appList) {
			RelativeLayout menuItem = (RelativeLayout) inflater.inflate(
					R.layout.menu_item, null);

			ImageView appIcon = (ImageView) menuItem
					.findViewById(R.id.menu_app_icon);
			appIcon.setImageResource(app.getResourceId());

			TextView appName = (TextView) menuItem
					.findViewById(R.id.menu_app_name);

			appName.setText(app.getName());

			menuItem.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					// Touch x is converted to density-independent units. A touch within the first
					// 250 units counts as a tap on this menu item, and anything further right only
					// closes the menu.
					if (menuOpen
							&& event.getX()
									/ getResources().getDisplayMetrics().density <= 250) {
						
						LOG.d(TAG, "Launching App: " + app.getName());
						setSelectedMenu(app.getName());
						refreshFragment(app, true, false);
						startCloseAnim();
						result = true;
					}
					// touch was outside the menu
					else if (menuOpen) {
						startCloseAnim();
						result = true;
					}
					// While the menu is closed this returns false and the touch is not consumed.
					return result;
				}
			});

			if (i == 1) {
				defaultApp = app;
				menuItem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu_active_section));
			}

			i++;

			menuItems.add(menuItem);
			navbarContainer.addView(menuItem);
		}

		// Add sub header
		RelativeLayout subhead = (RelativeLayout) inflater.inflate(
				R.layout.subheader, null);

		TextView name = (TextView) subhead.findViewById(R.id.subhead);

		// This handles touches on the screenshot to the right of the same 250-unit edge, which
		// close the menu. It must agree with the threshold used for the menu items.
		screencapContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (menuOpen
						&& event.getX() / getResources().getDisplayMetrics().density > 250) {
					startCloseAnim();
					result = true;
				}
				return result;
			}
		});

		// getUser() must already hold a logged-in user when the menu is built, otherwise this
		// dereference fails.
		name.setText(AuthenticationHelper.getUser().getFullName().toUpperCase());

		navbarContainer.addView(subhead);

		// Add Logout button
		RelativeLayout logout = (RelativeLayout) inflater.inflate(
				R.layout.menu_item, null);

		ImageView logoutIcon = (ImageView) logout
				.findViewById(R.id.menu_app_icon);
		logoutIcon.setImageResource(R.drawable.menu_icon_account);

		TextView logoutName = (TextView) logout
				.findViewById(R.id.menu_app_name);

		logoutName.setText(getString(R.string.logout_name));

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				EasyTracker.getTracker().trackEvent("Service", "OLS/Service/Logout", "Success", 1L);
				
				// Handle logout.
				AuthenticationHelper.logOut();
				// The whole process exits after logout, so no in-memory or static cache survives
				// into the next session.
				System.exit(0);
			}
		});

		navbarContainer.addView(logout);

	}

	/*********************************
	 * Animation Creation and Starters
	 **********************************/
	/**
	 * Defines the animation for the menu
	 */
	public void defineAnimation() {

		int translatePixels = (int) getResources().getDimension(
				R.dimen.menu_slideout_padding);

		// Only openAnim fills after, so the screenshot stays offset by the slide-out padding.
		// closeAnim then slides it from that offset back to 0.
		closeAnim = new TranslateAnimation(translatePixels, 0, 0, 0);

		openAnim = new TranslateAnimation(0, translatePixels, 0, 0);
		openAnim.setDuration(DURATION_MS);
		openAnim.setFillAfter(true);
		openAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
				// The live app container is hidden while the menu is open, and only its screenshot
				// is shown.
				screencapContainer.setVisibility(View.VISIBLE);
				appContainer.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {

			}
		});

		closeAnim.setDuration(DURATION_MS);
		closeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {

			}

			@Override
			public void onAnimationEnd(Animation anim) {

				// The live app container comes back only once the close slide has finished.
				appContainer.setVisibility(View.VISIBLE);
				screencapContainer.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * Clears every app menu item's highlight. The logout item is not in menuItems, so it is left
	 * alone.
	 */
	public void cleanBackgrounds() {
		for (RelativeLayout v : menuItems) {
			v.setBackgroundDrawable(null);
		}
	}

	/**
	 * Marks the menu item with the given app name as the active one
	 */
	@Override
	public void setSelectedMenu(String appName) {

		for (RelativeLayout v : menuItems) {
			TextView tv = (TextView) v.findViewById(R.id.menu_app_name);
			// Items are matched by their displayed text. App names must be unique, or more than
			// one item will be highlighted.
			String temp = "" + tv.getText();
			if (temp.equals(appName)) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu_active_section));
			} else {
				v.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Starts animation that closes menu
	 */
	@Override
	public void startCloseAnim() {
		screencapContainer.startAnimation(closeAnim);
		// The menu counts as closed from the start of the slide, not from its end.
		menuOpen = false;
	}

	/**
	 * Start animation that opens the menu
	 */
	@Override
	public void startOpenAnim() {
		// The snapshot must be taken while the app container is still visible, before openAnim's
		// start hides it.
		prepare(R.id.app_container);

		cover.setImageBitmap(coverBitmap);
		screencapContainer.startAnimation(openAnim);
		menuOpen = true;

	}

	/************************
	 * System Callbacks
	 ************************/

	@Override
	public void setOverrideBack(boolean showMenu) {
		// This logs the previous value of overrideBack, before the new one is assigned.
		LOG.d(TAG, "setOverrideBack: override? " + overrideBack);
		this.overrideBack = showMenu;

	}

	@Override
	public void setEditing(boolean isEditing) {
		LOG.d(TAG, "setEditing: isEditing? " + isEditing);
		this.isEditing = isEditing;
	}

	@Override
	public void setAppFragment(AppFragment appFragment) {
		this.appFragment = appFragment;
	}

	/**
	 * Back is handled in priority order: return from BMI Live, open the menu if overriding, close
	 * an open menu, leave edit mode, and only then do the default back.
	 */
	@Override
	public void onBackPressed() {
		
		boolean fromBMILive = getFromBMILive(); 
		LOG.d(TAG, "BACKPRESSED: override? " + overrideBack);
		// The flag is cleared before popping, so the next back press falls through to the rules
		// below.
		if (fromBMILive) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			setFromBMILive(false);
			fragmentManager.popBackStack();
		    } else if (overrideBack && !menuOpen) {
			startOpenAnim();
		} else if (menuOpen) {
			startCloseAnim();
		} else if (isEditing && appFragment instanceof EditableFragment) {
			((EditableFragment) appFragment).stopEdit();
		} else {
			super.onBackPressed();
		}

	}

	/************
	 * Screencap
	 ************/

	public void prepare(int id) {

		if (coverBitmap != null) {
			// The previous bitmap is recycled before it is replaced. Anything still drawing it
			// must already have been given the new one, as startOpenAnim does right after.
			coverBitmap.recycle();
		}

	    ScreenShot ss = new ScreenShot(this, id);
		coverBitmap = ss.snap();

	}

	/************************
	 * "Get" and "Set" method for Performance venue
	 ************************/
	/**
	 * Get performance Venue object - note no arguments
	 * 
	 * @return - performance Venue
	 */
	@Override
	public Venue getPerformanceVenue() {
		return performanceVenue;
	}

	@Override
	public void setPerformanceVenue(Venue performanceVenue) {
		this.performanceVenue = performanceVenue;
	}

	/************************
	 * "Get" and "Set" method for Performance band
	 ************************/
	/**
	 * Get performance Band object - note no arguments
	 * 
	 * @return - performance Band
	 */
	@Override
	public Band getPerformanceBand() {
		return performanceBand;
	}

	@Override
	public void setPerformanceBand(Band performanceBand) {
		this.performanceBand = performanceBand;
	}

	/****************************************
	 * "Get" and "Set" method for Performance Start Date
	 ****************************************/
	/**
	 * Get performance Start Date - note no arguments
	 * 
	 * @return - performance Start Date
	 */
	@Override
	public PerformanceDate getPerformanceStartDate() {
		return performanceStartDate;
	}

	@Override
	public void setPerformanceStartDate(PerformanceDate performanceStartDate) {
		this.performanceStartDate = performanceStartDate;
	}

	/****************************************
	 * "Get" and "Set" method for Performance End Date
	 ****************************************/
	/**
	 * Get performance End Date - note no arguments
	 * 
	 * @return - performance End Date
	 */
	@Override
	public PerformanceDate getPerformanceEndDate() {
		return performanceEndDate;
	}

	@Override
	public void setPerformanceEndDate(PerformanceDate performanceEndDate) {
		this.performanceEndDate = performanceEndDate;
	}

	/************************
	 * "Get" and "Set" method for Performance titles
	 ************************/
	/**
	 * Get performance Titles - note no arguments
	 * 
	 * @return - performance Titles
	 */
	@Override
	public List<Title> getPerformanceTitles() {
		return performanceTitles;
	}

	@Override
	public void setPerformanceTitles(List<Title> performanceTitles) {
		this.performanceTitles = performanceTitles;
	}

	/*****************************
	 * "Get" and "Set" method for Venue Search State
	 *****************************/
	/**
	 * Gets the current Search State
	 * 
	 * @return Search State
	 */
	@Override
	public Option getSearchState() {
		return searchState;
	}

	/**
	 * Sets the current Search State
	 * 
	 * @param state
	 *            - Option containing the current State
	 */
	@Override
	public void setSearchState(Option state) {
		searchState = state;
	}

	/**
	 * Gets the current Search State
	 * 
	 * @return Search State
	 */
	public static Option getSearchStateStatic() {
		return searchState;
	}

	/**
	 * Sets the current Search State
	 * 
	 * @param state
	 *            - Option containing the current State
	 */
	public static void setSearchStateStatic(Option state) {
		searchState = state;
	}

	/*****************************
	 * "Get" and "Set" method for Venue Search State Code
	 *****************************/
	/**
	 * Gets the current Search State Code
	 * 
	 * @return Search State Code
	 */
	@Override
	public String getSearchStateCode() {
		return searchStateCode;
	}

	/**
	 * Sets the current Search State Code
	 * 
	 * @param searchStateCode
	 *            - String containing the current State Code
	 */
	@Override
	public void setSearchStateCode(String searchStateCode) {
		MainActivity.searchStateCode = searchStateCode;
	}

	/**
	 * Gets the current Search State Code
	 * 
	 * @return Search State Code
	 */
	public static String getSearchStateCodeStatic() {
		return searchStateCode;
	}

	/**
	 * Sets the current Search State Code
	 * 
	 * @param searchStateCodeIn
	 *            - String containing the current State Code
	 */
	public static void setSearchStateCodeStatic(String searchStateCodeIn) {
		searchStateCode = searchStateCodeIn;
	}

	/*****************************
	 * "Get" and "Set" method for Venue Search City
	 *****************************/
	/**
	 * Gets the current Search City
	 * 
	 * @return Search City
	 */
	@Override
	public Option getSearchCity() {
		return searchCity;
	}

	/**
	 * Sets the current Search City
	 * 
	 * @param city
	 *            - Option containing the current City
	 */
	@Override
	public void setSearchCity(Option city) {
		searchCity = city;
	}

	/**
	 * Gets the current Search City
	 * 
	 * @return Search City
	 */
	public static Option getSearchCityStatic() {
		return searchCity;
	}

	/**
	 * Sets the current Search City
	 * 
	 * @param city
	 *            - Option containing the current City
	 */
	public static void setSearchCityStatic(Option city) {
		searchCity = city;
	}

	/*****************************
	 * "Get" and "Set" method for Venue Search Name
	 *****************************/
	/**
	 * Gets the current Search Name saved from any Search by Name
	 * 
	 * @return Search Name
	 */
	@Override
	public String getSearchName() {
		return searchName;
	}

	/**
	 * Sets the current Search Name upon any Search by Name
	 * 
	 * @param searchName
	 *            - String containing the current Venue Name
	 */
	@Override
	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	/************************
	 * "Get" and "Set" method for Setlist Wizard titles
	 ************************/
	/**
	 * Get setlist Titles - note no arguments
	 * 
	 * @return - setlist Titles
	 */
	@Override
	public List<Title> getSetlistTitles() {
		return setlistTitles;
	}

	@Override
	public void setSetlistTitles(List<Title> setlistTitles) {
		this.setlistTitles = setlistTitles;
	}

	/*****************************
	 * "Get" and "Set" method for Performer Band Name
	 *****************************/
	/**
	 * Sets the current performerBandName
	 * 
	 * @param performerBandName
	 *            - String containing the current Performer Band Name
	 */
	@Override
	public void setPerformerBandName(String performerBandName) {

		this.performerBandName = performerBandName;
	}

	/**
	 * Gets the current performerBandName
	 * 
	 * @return performerBandName
	 */
	@Override
	public String getPerformerBandName() {

		return performerBandName;
	}

	/*****************************
	 * "Get" and "Set" method for States
	 *****************************/
	/**
	 * Sets the current cachedStates
	 * 
	 * @param cachedStatesOptions
	 *            - List containing the current Cached States
	 */
	@Override
	public void setCachedStatesOptions(List<Option> cachedStatesOptions) {

		MainActivity.cachedStatesOptions = cachedStatesOptions;
	}

	/**
	 * Gets the current cachedStates
	 * 
	 * @return cachedStates
	 */
	@Override
	public List<Option> getCachedStatesOptions() {

		return cachedStatesOptions;
	}

	/**
	 * Sets the current cachedStates
	 * 
	 * @param cachedStatesOptionsIn
	 *            - List containing the current Cached States
	 */
	public static void setCachedStaticStatesOptions(
			List<Option> cachedStatesOptionsIn) {

		cachedStatesOptions = cachedStatesOptionsIn;
	}

	/**
	 * Gets the current cachedStates
	 * 
	 * @return cachedStates
	 */
	public static List<Option> getCachedStaticStatesOptions() {

		return cachedStatesOptions;
	}

	/*****************************
	 * "Get" and "Set" method for Cities
	 *****************************/
	/**
	 * Sets the current cachedCities
	 * 
	 * @param cachedCitiesOptions
	 *            - List containing the current cached Cities
	 */
	@Override
	public void setCachedCitiesOptions(List<Option> cachedCitiesOptions) {

		MainActivity.cachedCitiesOptions = cachedCitiesOptions;
	}

	/**
	 * Gets the current cachedCities
	 * 
	 * @return cachedCities
	 */
	@Override
	public List<Option> getCachedCitiesOptions() {

		return cachedCitiesOptions;
	}

	/**
	 * Sets the current cachedCities
	 * 
	 * @param cachedCitiesOptionsIn
	 *            - List containing the current cached Cities
	 */
	public static void setCachedCitiesOptionsStatic(
			List<Option> cachedCitiesOptionsIn) {

		cachedCitiesOptions = cachedCitiesOptionsIn;
	}

	/**
	 * Gets the current cachedCities
	 * 
	 * @return cachedCities
	 */
	public static List<Option> getCachedCitiesOptionsStatic() {

		return cachedCitiesOptions;
	}

	/**
	 * Sets the current cachedCities
	 * 
	 * @param cachedCitiesOptionsIn
	 *            - List containing the current cached Cities
	 */
	public static void setCachedStaticCitiesOptions(
			List<Option> cachedCitiesOptionsIn) {

		cachedCitiesOptions = cachedCitiesOptionsIn;
	}

	/*****************************
	 * "Get" and "Set" method for Cached State Code
	 *****************************/
	/**
	 * Sets the current stateCode from Cities
	 * 
	 * @param cachedStateCode
	 *            - String containing the current stateCode
	 */
	@Override
	public void setCachedStateCode(String cachedStateCode) {

		this.cachedStateCode = cachedStateCode;
	}

	/**
	 * Gets the current stateCode from Cities
	 * 
	 * @return stateCode
	 */
	@Override
	public String getCachedStateCode() {

		return cachedStateCode;
	}

	/*****************************
	 * "Get" and "Set" method for CheckedTitleList
	 *****************************/
	/**
	 * Sets the checked Title List
	 * 
	 * @param checkedTitleList
	 *            - List containing the checked Titles
	 */
	@Override
	public void setCheckedTitleList(List<Integer> checkedTitleList) {

		this.checkedTitleList = checkedTitleList;
	}

	/**
	 * Gets the checked Title List
	 * 
	 * @return checkedTitleList
	 */
	@Override
	public List<Integer> getCheckedTitleList() {

		return checkedTitleList;
	}

	@Override
	public void setFromBMILive(boolean fromBMILiveIn) {
		this.fromBMILive = fromBMILiveIn;
	}

	@Override
	public boolean getFromBMILive() {
		return this.fromBMILive;
	}

	@Override
	public void setReturnBandList(boolean returnBandListIn) {
		this.returnBandList = returnBandListIn;
	}

	@Override
	public boolean getReturnBandList() {
		return this.returnBandList;
	}

	/**
	 * Resets only the performance wizard's titles, band and venue and the setlist titles. Dates,
	 * search state and the caches are kept.
	 */
	@Override
	public void clearData() {
		setPerformanceTitles(null);
		setPerformanceBand(null);
		setPerformanceVenue(null);
		setSetlistTitles(null);
	}

	@Override
	public void setCachedBands(List<Band> cachedBands) {
		this.cachedBands = cachedBands;
	}

	@Override
	public List<Band> getCachedBands() {
		return cachedBands;
	}

	@Override
	public void setCachedPaymentStatus(List<PaymentStatus> cachedPaymentStatus) {
		this.cachedPaymentStatus = cachedPaymentStatus;
	}

	@Override
	public List<PaymentStatus> getCachedPaymentStatus() {
		return cachedPaymentStatus;
	}

	@Override
	public void setCachedPaymentSchedules(
			List<PaymentSchedule> cachedPaymentSchedules) {
		this.cachedPaymentSchedules = cachedPaymentSchedules;
	}

	@Override
	public List<PaymentSchedule> getCachedPaymentSchedules() {
		return cachedPaymentSchedules;
	}

	@Override
	public void setCachedPerformanceHeaders(
			List<PerformanceHeader> cachedPerformanceHeaders) {
		this.cachedPerformanceHeaders = cachedPerformanceHeaders;
	}

	@Override
	public List<PerformanceHeader> getCachedPerformanceHeaders() {
		return cachedPerformanceHeaders;
	}

	@Override
	public void setCachedSetList(List<Setlist> cachedSetLists) {
		this.cachedSetLists = cachedSetLists;
	}

	@Override
	public List<Setlist> getCachedSetlists() {
		return cachedSetLists;
	}

	public static void setCachedFaqs(ArrayList<FaqCategory> faqList) {
		cachedFaqs = faqList;
	}

	public static ArrayList<FaqCategory> getCachedFaqs() {
		return cachedFaqs;
	}

	public static void setCachedLocations(ArrayList<Location> locationList) {
		cachedLocations = locationList;
	}

	public static ArrayList<Location> getCachedLocations() {
		return cachedLocations;
	}

    public static void setCachedPastPaymentDates(List<PaymentSchedule> paymentSchedules) {
        cachedPastPaymentDates = paymentSchedules;
    }

    public static List<PaymentSchedule> getCachedPastPaymentDates() {
        return cachedPastPaymentDates;
    }

    public static void setCachedFuturePaymentDates(List<PaymentSchedule> paymentSchedules) {
        cachedFuturePaymentDates = paymentSchedules;
    }

    public static List<PaymentSchedule> getCachedFuturePaymentDates() {
        return cachedFuturePaymentDates;
    }

	public static Intent createIntent(Context context) {

		return new Intent(context, MainActivity.class);
	}

}
