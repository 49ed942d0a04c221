/*
 * Base fragment that holds the app, entity and account received as arguments. It offers helpers to
 * set up the shared header, to navigate by replacing the fragment in app_container, and to choose
 * an account or entity. onAttach must run first to capture the NavActivity and the application
 * context, and onCreate reads the "app", "entity" and "account" arguments. Subclasses assign root
 * before calling the header helpers. checkAccounts and checkEntities load lists, taking a single
 * result directly or building an adapter for several. The list click handlers then build the next
 * fragment from the app id and pass the chosen item on through loadNewFragment.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AccountHelper;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.EntityHelper;
import com.talbetix.android.onlineservices.data.model.Account;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Entity;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.InformationActivity;
import com.talbetix.android.onlineservices.view.activity.MainActivity;
import com.talbetix.android.onlineservices.view.activity.NavActivity;
import com.talbetix.android.onlineservices.view.adapter.AccountListAdapter;
import com.talbetix.android.onlineservices.view.adapter.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * AppFragment is the base class for the Fragments that will be loaded into the activity in response to the
 * menu item that is selected. All Fragments that represent an "app" should inherit from this class.
 */
public class AppFragment extends Fragment {
    
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = AppFragment.class.getSimpleName();
    /**
     * Assigned by subclasses; the header, progress and keyboard helpers call methods on it, so
     * they must run after it is set.
     */
    protected View root;
    protected Context context;
    protected NavActivity navActivity;
    protected App app;
    protected Entity entity;
    protected Account account;
    protected ArrayList<Account> accounts;
    protected List<Entity> entities;
    protected AccountListAdapter accountListAdapter;
    protected EntityListAdapter entityListAdapter;
    protected ListView contentList;    
    protected View contentContainer;
    protected LinearLayout progressBar;
    protected ProgressBar progressSpinner;
    protected TextView progressText;
    /**
     * Holds the fragment most recently built by the Refresh methods.
     */
    protected AppFragment appFragment;
    protected boolean firstView;
    /**
     * Only ever assigned true, from the "fromBMILive" argument in the account click handler; once
     * set it stays true.
     */
    protected boolean fromBMILive;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a NavActivity.
        navActivity = (NavActivity) activity;
        // The application context, not the activity, is kept; it backs the adapters, the
        // system-service lookup and the authentication check.
        context = activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve parameters passed in from the Activity
        app = (App) getArguments().getSerializable("app");
        // getArguments() must be non-null here; loadNewFragment and safeSwap always set a Bundle.
        // The "app" key is also needed, since onResume and the header setup dereference app.
        entity = (Entity) getArguments().getSerializable("entity");
        account = (Account) getArguments().getSerializable("account");


        // We don't want to override back so set the boolean
        // Child fragments can set the boolean to override it
        navActivity.setOverrideBack(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning to a fragment after the session ends shows the
        // forced logout.
        if (!AuthenticationHelper.isAuthenticated(context)) {
            NotificationUtil.forceLogout(getActivity()).show();
        }
        navActivity.setSelectedMenu(app.getName());
    }


    /**
     * OnClick listener for the Show Menu button in the action bar. Causes the menu to be shown.
     */
    protected void addShowMenuOnClick() {
        ImageView showMenuButton = (ImageView) root.findViewById(R.id.show_menu);
        showMenuButton.setVisibility(View.VISIBLE);
        showMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { navActivity.startOpenAnim(); }
        });
        // Screens that offer the menu button turn back override on, undoing the false set in
        // onCreate.
        navActivity.setOverrideBack(true);
    }

    protected void showTitle(String title) {
        TextView header = (TextView) root.findViewById(R.id.main_header_text);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            header.setText(title);
        }
        // Each title and logo helper also makes root swallow stray touches.
        stopClickThrough();
    }

    protected void showEditTitle(String title) {
        TextView header = (TextView) root.findViewById(R.id.edit_header_text);
        if (header != null) {
            header.setVisibility(View.VISIBLE);
            header.setText(title);
        }
        stopClickThrough();
    }
    
    protected void switchEditHeader(){
    	root.findViewById(R.id.edit_header).setVisibility(View.VISIBLE);
    	// The standard header is made INVISIBLE, keeping its space, while switchStandardHeader
    	// removes the edit header with GONE.
    	root.findViewById(R.id.header).setVisibility(View.INVISIBLE);
    }
    
    protected void switchStandardHeader(){
    	root.findViewById(R.id.header).setVisibility(View.VISIBLE);
    	root.findViewById(R.id.edit_header).setVisibility(View.GONE);
    }

    protected void showEditTrashIcon(){
    	ImageView header = (ImageView) root.findViewById(R.id.edit_delete_icon);
    	header.setVisibility(View.VISIBLE);
    }
    /**
     * Simple helper method which sets an onTouchListener that consumes all touches,
     * this causes any clicks on details page elements to be ignored so that nothing 
     * underneath them is clicked.
     */
    protected void stopClickThrough() {
        // Returning true consumes any touch that reaches root unhandled by its children, so it
        // does not pass to views stacked beneath this fragment.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected void showLogo() {
        ImageView logo = (ImageView) root.findViewById(R.id.header_logo);
        logo.setVisibility(View.VISIBLE);
        stopClickThrough();
    }

    protected void showInfo() {
        ImageView info = (ImageView) root.findViewById(R.id.header_info_logo);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(InformationActivity.createIntent(getActivity()));
            }
        });
    }

    protected void showEditIcon() {
        ImageView info = (ImageView) root.findViewById(R.id.header_edit_icon);
        info.setVisibility(View.VISIBLE);
    }


    protected void showAddIcon() {
        ImageView search = (ImageView) root.findViewById(R.id.header_add_icon);
        search.setVisibility(View.VISIBLE);
    }

    protected void showSearch() {
        ImageView search = (ImageView) root.findViewById(R.id.header_search_icon);
        search.setVisibility(View.VISIBLE);
    }
    
    /**
     * Replace View with another View
     * @param newFragment
     */
    protected void loadNewFragment(Fragment newFragment){
    	Bundle args = new Bundle();
    	// The shorter overloads default to adding to the back stack and to an empty Bundle.
    	loadNewFragment(newFragment, true, args);
    }
    
    /**
     * Replace View with another View
     * @param newFragment
     * @param addToBackStack
     */
    protected void loadNewFragment(Fragment newFragment, boolean addToBackStack){
    	Bundle args = new Bundle();
    	loadNewFragment(newFragment, addToBackStack, args);
    }
    
    /**
     * Replace View with another View and add args
     * @param newFragment
     * @param args
     */
    protected void loadNewFragment(Fragment newFragment, Bundle args){
    	loadNewFragment(newFragment, true, args);
    }
    
    /**
     * Replace View with another View, with indication to add to back stack or not. Also sends arguments.
     * @param newFragment
     * @param addToBackStack
     */
    protected void loadNewFragment(Fragment newFragment, boolean addToBackStack, Bundle args){
    	// The current app, account and entity are copied into the caller's Bundle so the next
    	// fragment's onCreate can read them. An "account" or "entity" the caller already put there
    	// is kept.
    	if( app != null ){
    		// "app" is always overwritten with this fragment's app, unlike account and entity.
    		args.putSerializable("app", app);
    	}
    	if( account != null && !args.containsKey("account") ){
    		args.putSerializable("account", account);
    	}
    	if( entity != null && !args.containsKey("entity") ){
    		args.putSerializable("entity", entity);
    	}
    	newFragment.setArguments(args);
    	FragmentManager fm = this.getFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.replace(R.id.app_container, newFragment);
    	if( addToBackStack ){
    		ft.addToBackStack( null );
    	}
    	// Commits even after the activity has saved its state. executePendingTransactions then
    	// runs it at once, so the new fragment is attached when this method returns.
    	ft.commitAllowingStateLoss();
    	fm.executePendingTransactions();
    }
    
    /**
     * Unlike loadNewFragment, it removes a given fragment and adds the new one rather than
     * replacing the container, and it always overwrites "account" and "entity" with this
     * fragment's values.
     */
    protected void safeSwap(Fragment oldFrag, Fragment newFrag, boolean addToBackStack, Bundle args){
    	if( app != null ){
    		args.putSerializable("app", app);
    	}
    	if( account != null ){
    		args.putSerializable("account", account);
    	}
    	if( entity != null ){
    		args.putSerializable("entity", entity);
    	}
    	newFrag.setArguments(args);
    	FragmentManager fm = this.getFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ft.remove( oldFrag );
    	ft.add(R.id.app_container, newFrag);
    	if( addToBackStack ) { ft.addToBackStack( null ); }
    	ft.commitAllowingStateLoss();
    	fm.executePendingTransactions();
    }

    protected void attachProgressViews(){
    	progressBar = (LinearLayout) root.findViewById(R.id.progress_bar);
    	progressText = (TextView) root.findViewById(R.id.progress_text);
    	progressSpinner = (ProgressBar) root.findViewById(R.id.progress_spinner);
    }
    
    protected void setupTopListDisplay() {
        addShowMenuOnClick();
        showInfo();
        // Default the header to show the app's name
        showTitle(app.getName());
    }
    
    protected void setupSecondListDisplay() {
        // Default the header to show the app's name
        showTitle(app.getName());
    }

    protected void checkAccounts(){
    	LOG.d(TAG, "checkAccounts");
    	try{
	    	if( entity == null ){
	    		// With no entity chosen, accounts are loaded for the logged-in user's id;
	    		// otherwise they are loaded for the entity's id.
	    		accounts = AccountHelper.loadAccounts(getActivity(), AuthenticationHelper.getUser().getUserId(), app);
	    	}
	    	else{
	    		accounts = AccountHelper.loadAccounts(getActivity(), entity.getEntityId(), app);
	    	}
	    	if( accounts != null ){
	    		// Several accounts get a list adapter, and exactly one becomes the current
	    		// account. An empty or null result changes neither.
	    		if( accounts.size() > 1 ){
	    			accountListAdapter = new AccountListAdapter(context, R.layout.nav_list_item, accounts);
	    		} 
	    		if( accounts.size() == 1 ){
	    			account = accounts.get(0);
	    		}
	    	}
    	}catch (Exception e) {
			// Any failure, including a missing user, is only logged, and the fields keep the
			// values set before the exception.
			LOG.e(TAG, "failed to retrieve account feed", e);
		}
    }
    
    protected void checkEntities(){
    	LOG.d(TAG, "checkEntities");
    	try{
    		// Cleared first, so a failed load leaves entities null rather than the previous list.
    		entities = null;
    		entities = EntityHelper.getEntityList(getActivity(), AuthenticationHelper.getUser().getUserId(), app);
	    	if( entities != null ){
	    		if( entities.size() > 1 ){
	    			LOG.d(TAG, "Entities # " + entities.size() );
	    			entityListAdapter = new EntityListAdapter(context, 0, entities);
	    		} 
	    		else if( entities.size() == 1 ){
	    			entity = entities.get(0);
	    		}
	    	}
    	}catch (Exception e) {
			LOG.e(TAG, "failed to retrieve account feed", e);
		}
    }
    protected void showAccountList(){
    	contentList.setAdapter(accountListAdapter);
    	setAccountOnClick();
    }
    
    protected void showEntityList(){
    	contentList.setAdapter(entityListAdapter);
    	setEntityOnClick();
    }
    /**
     * Chooses the next fragment by comparing app ids; tax and royalty statements share
     * StatementListFragment. If no id matches, appFragment keeps its earlier value.
     */
    private void RefreshFragmentByAppType(Entity entity,Account account) {
    	if( app.getAppId() == AppHelper.APP.TAX_STATEMENTS.getAppId() ){
    		appFragment = new StatementListFragment();
    	}else if( app.getAppId() == AppHelper.APP.ROYALTY_STATEMENTS.getAppId() ){
    		appFragment = new StatementListFragment();
    	}else if( app.getAppId() == AppHelper.APP.CATALOG.getAppId() ){
    		appFragment = new CatalogListFragment();
    	}else if( app.getAppId() == AppHelper.APP.DIRECT_DEPOSIT.getAppId() ){
    		appFragment = new DirectDepositFragment();
    	}else if( app.getAppId() == AppHelper.APP.CONTACT_INFO.getAppId() ){
    		appFragment = new ContactInfoFragment();
    	}else if( app.getAppId() == AppHelper.APP.PAPERLESS_STATEMENTS.getAppId() ){
    		appFragment = new PaperlessStatementsFragment();
    	}else if( app.getAppId() == AppHelper.APP.BMI_LIVE.getAppId() ){
    		appFragment = new BmiLiveMainFragment();
    	}

	    // loadNewFragment keeps these keys, so the selected account or entity is what the next
	    // fragment gets.
	    Bundle bundle = new Bundle();
	    if (account != null) {
	    	bundle.putSerializable("account", account);
	    }
	    if (entity != null) {
	    	bundle.putSerializable("entity", entity);
	    }
	    // Example: an entity click passes a null account, so the bundle holds only "entity", and
	    // loadNewFragment adds this fragment's own account, if any.
	    loadNewFragment(appFragment, bundle);
	    LOG.d(TAG,"Refreshing fragment finished");
	}
    
    /**
     * Always goes to DirectDepositFragment with the chosen account, whatever the app.
     */
    private void RefreshFragmentByDirectDeposit(Entity entity,Account account) {
    	appFragment = new DirectDepositFragment();
    	Bundle bundle = new Bundle();
	    if (account != null) {
	    	bundle.putSerializable("account", account);
	    }
	    if (entity != null) {
	    	bundle.putSerializable("entity", entity);
	    }
	    loadNewFragment(appFragment, bundle);
	    LOG.d(TAG,"Refreshing fragment finished");
	}
    
    protected void setAccountOnClick(){
    	contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	    		// getBoolean returns false for a missing key, so fromBMILive changes only when the
	    		// argument is present and true.
	    		if(getArguments().getBoolean("fromBMILive")==true)
					fromBMILive = getArguments().getBoolean("fromBMILive");
				// getItem returns the raw element, cast back to Account.
				Account account = (Account) accountListAdapter.getItem(position);
				//If coming from BMI Live, direct to Direct Deposit
				if(fromBMILive)
					RefreshFragmentByDirectDeposit(entity, account);
				else
					RefreshFragmentByAppType(entity, account);
	    	}
    	});
    }
    
    protected void setEntityOnClick(){
    	contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    			Entity entity = (Entity) entityListAdapter.getItem(position);
    			// Only the entity is chosen here; any account this fragment already holds is added
    			// by loadNewFragment.
    			RefreshFragmentByAppType(entity, null);
	    	}
    	});
    }
    
    public void closeKeyboard() {
    	// The window token comes from root, so the fragment's view must exist.
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(root.getWindowToken(), 0);	                                  
    }
    
    public void LoadMainMenu(String appName){
    	Fragment careerAdviceFragment = new CareerAdviceFragment();
		// A static field, set before the swap so it is current when the new fragment starts.
		MainActivity.currentAppName = appName;
		// A renamed copy is handed on, so later fragments receiving it through the arguments carry
		// this name while the menu's shared app keeps its own.
		app = new App("Home", app.getResourceId(), app.getAppId());
		loadNewFragment(careerAdviceFragment);
	    // The transaction has already been executed, so the fragment handed to navActivity is
	    // attached.
	    navActivity.setAppFragment((AppFragment) careerAdviceFragment);
	    navActivity.setSelectedMenu("Home");
	}
    
    public void LoadBMILive(String appName){
    	Fragment bmiLiveMainFragment = new BmiLiveMainFragment();
		MainActivity.currentAppName = appName;
		// Renames the shared App object in place, so every holder of this reference sees the new
		// name, unlike the copy made in LoadMainMenu.
		app.setName("BMI Live");
		loadNewFragment(bmiLiveMainFragment);    	
	    navActivity.setAppFragment((AppFragment) bmiLiveMainFragment);
	    navActivity.setSelectedMenu("BMI Live");

	}

}
