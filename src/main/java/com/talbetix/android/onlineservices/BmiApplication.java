package com.talbetix.android.onlineservices;

import android.app.Application;
import android.util.Log;

import com.talbetix.android.onlineservices.data.helper.ServiceHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.bravilin.utils.managers.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends Application and maintains a bunch of application specific state information
 */
public class BmiApplication extends Application implements ImageManager.ImageManagerContainer {
	/**
	 * Log tag for this class
	 */
	public static final String		TAG							= BmiApplication.class.getSimpleName();
	/**
	 * Root prepended to relative image paths served by the BMI service.
	 */
	public static final String		IMAGE_ROOT					= "http://www.service-host.example";
	/**
	 * Minimum log level to log at
	 */
	public static final int			MINIMUM_LOG_LEVEL			= Log.ERROR;
	/**
	 * Version of BMI service to use
	 */
	public static final String		BMI_SERVICE_VERSION			= "12";
	/**
	 * Base URL for connecting to BMI service
	 */
	public static final String		BMI_SERVICE_URL				= "http://www.service-host.example";
	/**
	 * Preference name used for storing other preferences
	 */
	public static final String		PREFS_NAME					= "BmiSharedPrefs";

	/**
	 * Enumeration of build environments
	 */
	public enum ENVIRONMENT {
		/**
		 * onCreate resolves the environment_name string resource with valueOf, so each constant
		 * name must match that resource exactly.
		 */
		PRODUCTION, INTEGRATION, TEST, DEVELOPMENT
	};

	/**
	 * Static variable to store assigned environment into Application class to
	 * more easily be accessed throughout the application
	 */
	private static ENVIRONMENT		environment					= null;

	/**
	 * Base URL of the SOA services
	 */
	public static String			SOA_BASE_URL;

	/**
	 * Image manager for the application
	 */
	private static ImageManager		imageManager;

	/**
	 * Global instance of this class so we can access its state throughout the
	 * app
	 */
	public static BmiApplication	instance;

	/**
	 * Starts empty, so callers such as AppHelper.getAppByName iterate without a null check until
	 * setAppList replaces it.
	 */
	private static List<App>		appList						= new ArrayList<App>();

	/**
	 * @return the environment
	 */
	public static ENVIRONMENT getEnvironment() {
		return environment;
	}

	/**
	 * Returns the global instance, which onCreate sets, creating it if it does not exist yet.
	 * 
	 * @return the global instance
	 */
	public static BmiApplication getInstance() {
		// Only a call before onCreate builds an instance here. That instance never gets onCreate or
		// a base context, and the unsynchronized check can create a second one under concurrent
		// first calls.
		if (instance == null) {
			instance = new BmiApplication();
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Initialize application environment information
		if (environment == null) {
			ENVIRONMENT environmentToAssign;
			// Any failure, whether a missing resource or a name matching no constant, falls back
			// to TEST instead of stopping startup.
			try {
				final String environmentName = getString(R.string.environment_name);
				environmentToAssign = ENVIRONMENT.valueOf(environmentName);
			}
			catch (final Exception e) {
				environmentToAssign = ENVIRONMENT.TEST;
			}
			environment = environmentToAssign;
		}
		// Runs on every onCreate, after the environment is set, so helpers that read SOA_BASE_URL
		// must not run before the application is created.
		BmiApplication.SOA_BASE_URL = ServiceHelper.getSoaBaseUrl(this);
	}

	/**
	 * Lazily creates the application-level image manager used for caching
	 * images.
	 * 
	 * @return Application-level image manager
	 */
	@Override
	public ImageManager getImageManager() {
		if (BmiApplication.imageManager == null) {
			final ImageManager.Configuration configuration = new ImageManager.Configuration();
			// 8 MB memory cache (8 * 1024 * 1024) and, below, 16 MB disk cache (16 * 1024 * 1024).
			configuration.setMemoryCacheSize(8388608);
			configuration.setDiskCacheSize(16777216);
			configuration.setNumberOfNetworkThreads(5);
			BmiApplication.imageManager = new ImageManager(this, configuration);
		}
		return BmiApplication.imageManager;
	}

	public static List<App> getAppList() {
		return appList;
	}

	public static void setAppList(List<App> appList) {
		BmiApplication.appList = appList;
	}
}
