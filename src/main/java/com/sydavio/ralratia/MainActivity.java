/*
 * Hosts one content frame whose fragment is swapped by a drawer menu and a toolbar, and keeps its
 * own Stack as the back history. At creation it may fetch the menu and carousel lists; nbRequest
 * counts the pending fetches, and each success or error listener decrements it and calls
 * showHomePage, which builds the drawer and toolbar and shows the search home only once the count
 * is zero. Toolbar badges show the selection count from the DAO and a notification count fetched
 * from the network. QR scan results and notification URLs are stored when they arrive and handled
 * in onResume.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavio.dao.JobSelectionDao;
import com.sydavio.model.Carousel;
import com.sydavio.request.FilesRequestList;
import com.sydavio.request.NetworkRequestActivityCount;
import com.sydavio.ui.ModuleAdapter;
import com.sydavio.utils.Const;
import com.sydavio.utils.Utilities;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralratia.www.R;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity {

	/**
	 * Preference key whose string is read as the eday path when the application holds none.
	 */
	private static final String KEY_EDAYS = "eday";

	/**
	 * Animation codes for pushFragment; a value outside these three matches no case and behaves
	 * like ANIMATE_NONE.
	 */
	public static final int ANIMATE_NONE = 1;
	public static final int ANIMATE_RIGHT = 2;
	public static final int ANIMATE_LEFT = 3;

	private DrawerLayout drawerLayout;
	private ExpandableListView drawerList;
	private LinearLayout drawerLeft;
	private ModuleAdapter moduleAdapter;
	/**
	 * Set by both drawer listeners to the group of the clicked row.
	 */
	private com.sydavio.model.Module currentGroupModule;

	/**
	 * The application's menu list, taken in implementMenu; null until showHomePage has run, and
	 * updateToolbar iterates it, so it must not be called before that.
	 */
	private List<com.sydavio.model.Module> listModule;

	private FragmentManager fragmentManager;

	/**
	 * Back history: the top is the fragment on screen, onBackPressed branches on its size, and
	 * popFragments needs at least two entries.
	 */
	private final Stack<Fragment> navigation = new Stack<Fragment>();

	private ImageView toolbarAccount;
	private RelativeLayout toolbarSelection;
	private ImageView toolbarSearchRight;
	private ImageView toolbarSearchLeft;
	private TextView toolbarTitle;
	private ImageView toolbarLogo;
	private ImageView toolbarNotification;
	private ImageView toolbarMenu;
	private TextView notification;
	private TextView selection;

	/**
	 * The update methods store the count and also refresh the badge view; the plain setters only
	 * store it.
	 */
	private int selectionCount;
	private int notificationCount;

	private DownloadBroadcastReceiver receiverDownload;

	/**
	 * Scanner result kept from onActivityResult until onResume opens it and clears it.
	 */
	private Intent ZXingIntent;
	/**
	 * Intent carrying a non-empty url extra, kept until onResume opens it once.
	 */
	private Intent notificationIntent;

	// Number of pending startup requests; the home page is shown once it reaches 0
	private int nbRequest = 0;

	/**
	 * Shared queue from the application; requests tagged with this activity are cancelled in
	 * onPause.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onNewIntent(Intent intent) {
		// A non-empty url extra takes priority and is deferred to onResume; otherwise an
		// isNotification flag opens the activity list at once, through a commit that allows state
		// loss.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.getString("url") != null && extras.getString("url").length() > 0) {
					notificationIntent = intent;
				} else if (extras.getBoolean("isNotification")) {
					openFragmentFromNotification(new ActivityListFragment());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragment is restored: their content is set by setters and not saved, and navigation,
		// which is not saved either, starts again from the home screen below.
		super.onCreate(null);
		// The activity is created with no saved state, so nothing from a previous instance is
		// restored before the setup below.
		setContentView(R.layout.activity_main);
		requestQueue = ((SydavioApplication) getApplication()).getRequestQueue();
		fragmentManager = getSupportFragmentManager();

		// The menu is fetched only when the application's list is empty and FilesRequestList
		// reports data for that address; the counter rises before the request so that the
		// listener's decrement pairs with it.
		if (((SydavioApplication) getApplication()).getListMenu().size() == 0
				&& FilesRequestList.isDataListAvailable(this, "http://aggregator.example/m/app/conf/menu.php?ns=2")) {
			System.err.println("Rechargement menu");
			nbRequest++;
			new FilesRequestList<com.sydavio.model.Module>(this,
					"http://aggregator.example/m/app/conf/menu.php?ns=2",
					com.sydavio.model.Module[].class, new RequestMenuSuccessListener(), new RequestErrorListener());
		}
		// Unlike the menu, the carousel is refetched only when the application holds no list at
		// all (null), not when the list is empty.
		if (((SydavioApplication) getApplication()).getListCarousel() == null
				&& FilesRequestList.isDataListAvailable(this, "http://aggregator.example/m/app/carousel/list.php?ns=2")) {
			System.err.println("Rechargement carousel");
			nbRequest++;
			new FilesRequestList<Carousel>(this,
					"http://aggregator.example/m/app/carousel/list.php?ns=2",
					Carousel[].class, new RequestCarrouselSuccessListener(), new RequestErrorListener());
		}
		// Runs the setup now only if neither fetch was started; otherwise the last listener to
		// finish calls it.
		showHomePage();
		receiverDownload = new DownloadBroadcastReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onResume() {
		System.err.println("onResume onNewIntent");
		super.onResume();
		// Registered on each resume and unregistered on pause, so completed downloads are only
		// handled while in the foreground.
		registerReceiver(receiverDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Handled here rather than in onActivityResult so the dialog or link is opened by a
		// resumed activity; clearing keeps it from reopening on the next resume.
		if (ZXingIntent != null) {
			openScannedContent(ZXingIntent);
			ZXingIntent = null;
		}
		if (notificationIntent != null) {
			Utilities.notificationOpener(this, notificationIntent.getExtras().getString("url"));
			notificationIntent = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels every queued request tagged with this activity, such as the notification count.
		requestQueue.cancelAll(this);
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that exception is swallowed here.
		try {
			unregisterReceiver(receiverDownload);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the QR request code is handled and the result code is not checked: any returned
		// intent carrying SCAN_RESULT is kept.
		switch (requestCode) {
			case Const.CODE_READING_QR:
				if (intent != null && intent.hasExtra("SCAN_RESULT")) {
					ZXingIntent = intent;
				}
		}
	}

	@Override
	public void onBackPressed() {
		// With one entry: on search home, record the close time and leave; elsewhere, replace it
		// with search home sliding left. With more entries, go back one.
		if (this.navigation.size() == 1) {
			if (getCurrentFragment() instanceof SearchHomeFragment) {
				saveTSclose();
				super.onBackPressed();
			} else {
				clearAndPushFragment(new SearchHomeFragment(), MainActivity.ANIMATE_LEFT);
			}
		} else {
			popFragments(true);
		}
	}

	private void saveTSclose() {
		// Stores the close time in milliseconds; apply writes asynchronously.
		SharedPreferences settings = getSharedPreferences(Const.PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(Const.SETTING_CTM_CLOSE, System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * Binds the toolbar views and wires their clicks, then sets the initial badges: selection from
	 * the DAO count, notification 0 (hidden) until the request answers. The click handlers use
	 * drawerLayout, which implementMenu assigns.
	 */
	private void implementTopbar() {

		toolbarAccount = (ImageView) findViewById(R.id.top_bar_menu_account);
		toolbarSelection = (RelativeLayout) findViewById(R.id.top_bar_menu_selection);
		toolbarSearchRight = (ImageView) findViewById(R.id.top_bar_menu_search_right);
		toolbarSearchLeft = (ImageView) findViewById(R.id.top_bar_menu_search_left);
		toolbarNotification = (ImageView) findViewById(R.id.top_bar_menu_notification);
		toolbarTitle = (TextView) findViewById(R.id.top_bar_title);
		toolbarLogo = (ImageView) findViewById(R.id.top_bar_logo);
		toolbarMenu = (ImageView) findViewById(R.id.top_bar_menu_displayer);
		notification = (TextView) findViewById(R.id.top_bar_menu_notification_count);
		selection = (TextView) findViewById(R.id.top_bar_menu_selection_count);

		toolbarSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is pushed on top of the history without clearing it, so back returns
				// to the previous screen.
				historyPushFragment(new SelectionListFragment(), MainActivity.ANIMATE_NONE, true);
			}
		});

		toolbarSearchLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearAndPushFragment does nothing if search home is already shown, so repeated
				// taps keep the current instance.
				clearAndPushFragment(new SearchHomeFragment(), MainActivity.ANIMATE_NONE);
			}
		});

		toolbarSearchRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAndPushFragment(new SearchHomeFragment(), MainActivity.ANIMATE_NONE);
			}
		});

		toolbarNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer is closed before the content is replaced.
				drawerLayout.closeDrawer(drawerLeft);
				clearAndPushFragment(new ActivityListFragment(), MainActivity.ANIMATE_NONE);
			}
		});

		toolbarAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(drawerLeft);
				clearAndPushFragment(new AccountFragment(), MainActivity.ANIMATE_NONE);
			}
		});

		toolbarMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(drawerLeft)) {
					drawerLayout.closeDrawer(drawerLeft);
				} else {
					drawerLayout.openDrawer(drawerLeft);
				}
			}
		});

		JobSelectionDao dao = ((SydavioApplication) getApplication()).getDaoSession().getJobSelectionDao();
		updateSelectionCount(dao.getCount());
		updateNotificationCount(0);
		// Asynchronous; the success listener later sets the badge.
		requestNotificationCount();
	}

	public int getSelectionCount() {
		return selectionCount;
	}

	public void setSelectionCount(int selectionCount) {
		this.selectionCount = selectionCount;
	}

	/**
	 * The label view is bound in implementTopbar, so this must not run before it.
	 */
	public void updateSelectionCount(int selectionCount) {
		this.selectionCount = selectionCount;
		this.selection.setText(Integer.toString(selectionCount));
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}

	/**
	 * Zero hides the badge (INVISIBLE keeps its space) while its text is still set to "0".
	 */
	public void updateNotificationCount(int notificationCount) {
		if (notificationCount == 0) {
			this.notification.setVisibility(View.INVISIBLE);
		} else {
			this.notification.setVisibility(View.VISIBLE);
		}
		this.notificationCount = notificationCount;
		this.notification.setText(Integer.toString(notificationCount));
	}

	private void requestNotificationCount() {
		SharedPreferences settings = getSharedPreferences(Const.PREF_NAME,
                Activity.MODE_PRIVATE);
		// Defaults to 0 when no timestamp is stored, giving ts=0 in the query.
		Long lastOpenTs = settings.getLong(Const.SETTING_ACTIVITE_TS, 0);
		NetworkRequestActivityCount request = new NetworkRequestActivityCount(
				"http://feeds.example/m/ralratia/notification/count?ns=2"
				+ "&ts="
				+ lastOpenTs.toString(), new NotificationSuccessListener(), new NotificationErrorListener());
		// The tag lets onPause cancel this request.
		request.setTag(MainActivity.this);
		requestQueue.add(request);
	}

	/**
	 * The first module whose type equals the argument exactly decides the toolbar and ends the
	 * method. For search, the layout depends on the current fragment's class, and any other class
	 * leaves the toolbar unchanged. When no module matches, the fixed types below are compared
	 * case-insensitively, and any other type changes nothing.
	 */
	public void updateToolbar(String type) {
		Fragment currentFragment = getCurrentFragment();
		for (com.sydavio.model.Module module : listModule) {
			if (module.getType().equals(type)) {
				if (type.equalsIgnoreCase("search")) {
					if (currentFragment instanceof SearchHomeFragment) {
						// A null title shows the logo instead of text.
						updateToolbarTitle(null);
						updateToolbarDisplayLeftMenuDisplayer();
						updateToolbarDisplayRightLogoSelection();
					} else if (currentFragment instanceof SearchParamListFragment) {
						updateToolbarTitle(module.getLabel());
						// The parameter list puts the search icon in the menu button's slot on the
						// left.
						updateToolbarDisplayLeftLogoSearch();
						updateToolbarDisplayRightLogoSelection();
					} else if (currentFragment instanceof SearchValueListFragment) {
						updateToolbarTitle(module.getLabel());
						updateToolbarDisplayLeftMenuDisplayer();
						updateToolbarDisplayRightLogoSelection();
					} else if (currentFragment instanceof JobListFragment) {
						updateToolbarTitle(getResources().getString(R.string.module_job_list));
						updateToolbarDisplayLeftMenuDisplayer();
						updateToolbarDisplayRightLogoSelection();
					} else if (currentFragment instanceof JobSliderFragment) {
						updateToolbarTitle(getResources().getString(R.string.module_job_detail));
						updateToolbarDisplayLeftMenuDisplayer();
						updateToolbarDisplayRightLogoSelection();
					}
				} else {
					updateToolbarTitle(module.getLabel());
					updateToolbarDisplayLeftMenuDisplayer();
					updateToolbarDisplayRightLogoSearch();
				}
				return;
			}
		}
		if (type.equalsIgnoreCase("selection")) {
			updateToolbarTitle(getResources().getString(R.string.module_selection));
			updateToolbarDisplayLeftMenuDisplayer();
			updateToolbarDisplayRightLogoSearch();
		} else if (type.equalsIgnoreCase("lastsearch")) {
			updateToolbarTitle(getResources().getString(R.string.module_last_search));
			updateToolbarDisplayLeftMenuDisplayer();
			updateToolbarDisplayRightLogoSearch();
		} else if (type.equalsIgnoreCase("notification")) {
			updateToolbarTitle(getResources().getString(R.string.module_activite));
			updateToolbarDisplayLeftMenuDisplayer();
			updateToolbarDisplayRightLogoSearch();
		} else if (type.equalsIgnoreCase("account")) {
			updateToolbarTitle(getResources().getString(R.string.module_account));
			updateToolbarDisplayLeftMenuDisplayer();
			updateToolbarDisplayRightLogoSearch();
		}
	}

	/**
	 * Each of these four methods shows one view of a slot and hides the other, so the two never
	 * appear together.
	 */
	public void updateToolbarDisplayLeftLogoSearch() {
		this.toolbarMenu.setVisibility(View.INVISIBLE);
		this.toolbarSearchLeft.setVisibility(View.VISIBLE);
	}

	public void updateToolbarDisplayLeftMenuDisplayer() {
		this.toolbarMenu.setVisibility(View.VISIBLE);
		this.toolbarSearchLeft.setVisibility(View.INVISIBLE);
	}

	public void updateToolbarDisplayRightLogoSelection() {
		this.toolbarSearchRight.setVisibility(View.INVISIBLE);
		this.toolbarSelection.setVisibility(View.VISIBLE);
	}

	public void updateToolbarDisplayRightLogoSearch() {
		this.toolbarSearchRight.setVisibility(View.VISIBLE);
		this.toolbarSelection.setVisibility(View.INVISIBLE);
	}

	public void updateToolbarTitle(String title) {
		if (title != null) {
			this.toolbarTitle.setText(title);
			this.toolbarTitle.setVisibility(View.VISIBLE);
			this.toolbarLogo.setVisibility(View.INVISIBLE);
		} else {
			this.toolbarTitle.setVisibility(View.INVISIBLE);
			this.toolbarLogo.setVisibility(View.VISIBLE);
		}
	}

	private void implementMenu() {
		// The adapter and updateToolbar both use this same list from the application.
		listModule = ((SydavioApplication) getApplication()).getListMenu();
		moduleAdapter = new ModuleAdapter(this, listModule);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ExpandableListView) findViewById(R.id.left_drawer_list);
		drawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
		// A null indicator removes the group arrows.
		drawerList.setGroupIndicator(null);
		drawerList.setAdapter(moduleAdapter);
		// Expands every group: positions 1 to count map to group indexes 0 to count-1.
		int count = ((SydavioApplication) getApplication()).getListMenu().size();
		for (int position = 1; position <= count; position++) {
			drawerList.expandGroup(position - 1);
		}
		// One listener class serves both child and group clicks and routes them to dispatch.
		drawerList.setOnChildClickListener(new DrawerItemClickListener());
		drawerList.setOnGroupClickListener(new DrawerItemClickListener());
	}

	/**
	 * Types compare case-insensitively. Most types clear the history, show their fragment and
	 * close the drawer; qr_code starts the scanner, eday_player starts a separate activity with
	 * the info as url, and an unknown type does nothing.
	 */
	private void dispatch(com.sydavio.model.Module module) {
		if (module.getType().equalsIgnoreCase("search")) {
			clearAndPushFragment(new SearchHomeFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("news")) {
			clearAndPushFragment(new NewsListFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("event")) {
			clearAndPushFragment(new EventListFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("advise")) {
			clearAndPushFragment(new AdviseListFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("about")) {
			clearAndPushFragment(new AboutFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("follow")) {
			clearAndPushFragment(new FollowFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("playlist")) {
			clearAndPushFragment(new VideoGroupFragment(), MainActivity.ANIMATE_NONE);
			drawerLayout.closeDrawer(drawerLeft);
		} else if (module.getType().equalsIgnoreCase("qr_code")) {
			launchQRCodeReader();
		} else if (module.getType().equalsIgnoreCase("eday_brw")) {
			// The path is loaded from preferences only if the application lacks one, and it may
			// still be null after this.
			if (((SydavioApplication) getApplication()).getEdaysPath() == null) {
				SharedPreferences settings = getSharedPreferences(Const.PREF_NAME,
                        Activity.MODE_PRIVATE);
				String eday = settings.getString(KEY_EDAYS, null);
				((SydavioApplication) getApplication()).setEdaysPath(eday);
			}

			// The drawer closes only for a module with no children.
			if (module.getChild() == null) {
				drawerLayout.closeDrawer(drawerLeft);
			}

			Fragment fragment = null;
			if (fragmentManager.getFragments() != null) {
				fragment = getCurrentFragment();
			}
			// A browser fragment already on screen is reused: it gets the new service and info and
			// reloads instead of being replaced.
			if (fragment != null && fragment instanceof EdaysBrowserFragment) {
				EdaysBrowserFragment edaysFragment = (EdaysBrowserFragment) fragment;
				edaysFragment.setService(module.getService());
				edaysFragment.setInfo(module.getInfo());
				edaysFragment.reloadService();
			} else {
				EdaysBrowserFragment edaysFragment = new EdaysBrowserFragment();
				edaysFragment.setPath(((SydavioApplication) getApplication()).getEdaysFullPath());
				edaysFragment.setService(module.getService());
				edaysFragment.setInfo(module.getInfo());
				// This replace bypasses pushFragment, so navigation keeps its previous entries.
				fragmentManager.beginTransaction().replace(R.id.content_frame, edaysFragment).commit();
			}
		} else if (module.getType().equalsIgnoreCase("eday_player")) {
			Intent intent = new Intent();
			intent.setClass(this, EdayConferencePlayerActivity.class);
			intent.putExtra("url", module.getInfo());
			startActivity(intent);
		}
	}

	/**
	 * Returns the fragment in the content frame, or null when the manager reports no fragment
	 * list.
	 */
	private Fragment getCurrentFragment() {
		Fragment currentFragment = null;
		if (this.fragmentManager.getFragments() != null) {
			currentFragment = this.fragmentManager.findFragmentById(R.id.content_frame);
		}
		return currentFragment;
	}

	/**
	 * Skipped when the current fragment has the same class; otherwise the history is cleared, so
	 * the new fragment becomes its only entry.
	 */
	public void clearAndPushFragment(Fragment fragment, int animation) {
		if (getCurrentFragment() == null || !fragment.getClass().equals(getCurrentFragment().getClass())) {
			this.navigation.clear();
			pushFragment(fragment, animation, true);
		}
	}

	public void historyPushFragment(Fragment fragment, int animation, boolean shouldAdd) {
		// Passes true whatever shouldAdd is, so the fragment always joins the history.
		pushFragment(fragment, animation, true);
	}

	/**
	 * Transactions are not added to the fragment back stack; navigation is the only history.
	 */
	public void pushFragment(Fragment fragment, int animation, boolean shouldAdd) {

		if (shouldAdd) {
			this.navigation.push(fragment);
		}
		FragmentTransaction ft = this.fragmentManager.beginTransaction();
		switch (animation) {
			case ANIMATE_NONE:
				break;
			case ANIMATE_RIGHT:
				// Go animation
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case ANIMATE_LEFT:
				// Back animation
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
		}
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
	}

	/**
	 * Needs at least two entries. With [Home, List, Detail], elementAt(1) is List; after the pop,
	 * [Home, List] remains and that same List instance is shown again.
	 */
	public void popFragments(boolean shouldAnimate) {
		Fragment fragment = this.navigation.elementAt(this.navigation.size() - 2);

		// Pop current fragment from stack.
		this.navigation.pop();

		// Pop previous fragment from stack.
		this.fragmentManager.popBackStackImmediate();

		FragmentTransaction ft = this.fragmentManager.beginTransaction();
		// Animation for back
		if (shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		ft.replace(R.id.content_frame, fragment);
		ft.commit();
	}

	/**
	 * Like clearAndPushFragment without animation, but the commit allows state loss, which avoids
	 * the exception a normal commit throws after state is saved.
	 */
	public void openFragmentFromNotification(Fragment fragment) {
		if (getCurrentFragment() == null || !fragment.getClass().equals(getCurrentFragment().getClass())) {
			this.navigation.clear();
			this.navigation.push(fragment);
			FragmentTransaction ft = this.fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	public void launchQRCodeReader() {
		// The scanner is started by action, and its result returns to onActivityResult under
		// CODE_READING_QR.
		Intent i = new Intent("com.google.zxing.client.android.SCAN");
		i.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(i, Const.CODE_READING_QR);
	}

	public void openScannedContent(Intent i) {
		if (i != null && i.hasExtra("SCAN_RESULT")) {
			String scannedData = i.getExtras().getString("SCAN_RESULT");
			if (scannedData.contains("https://") || scannedData.contains("http://")) {
				BrowserDialog webviewDialog = new BrowserDialog();
				webviewDialog.setUrl(scannedData);
				webviewDialog.show(getSupportFragmentManager(), "EDFbrowser");
			} else if (scannedData.contains("ralratia://")) {
				Utilities.linkOpener(this, scannedData);
				drawerLayout.closeDrawer(drawerLeft);
			}
		}
	}

	/**
	 * On download completion, opens the system list of downloads.
	 */
	class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				showDownload();
			}
		}
	}

	public void showDownload() {
		Intent i = new Intent();
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(i);
	}

	/**
	 * Does nothing while fetches are pending. The menu is built before the toolbar because toolbar
	 * clicks use the drawer views, and the launch intent is handled last so a notification screen
	 * replaces the search home.
	 */
	private void showHomePage() {
		if (nbRequest == 0) {
			implementMenu();
			implementTopbar();

			updateToolbarTitle(null);
			updateToolbarDisplayLeftMenuDisplayer();
			updateToolbarDisplayRightLogoSelection();

			clearAndPushFragment(new SearchHomeFragment(), MainActivity.ANIMATE_NONE);

			onNewIntent(getIntent());
		}
	}

	private class DrawerItemClickListener implements ExpandableListView.OnChildClickListener,
			ExpandableListView.OnGroupClickListener {

		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			currentGroupModule = moduleAdapter.getGroup(groupPosition);
			dispatch(moduleAdapter.getChild(groupPosition, childPosition));
			return true;
		}

		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			currentGroupModule = moduleAdapter.getGroup(groupPosition);
			dispatch(currentGroupModule);
			// false lets the list also expand or collapse the group; the child click returns true
			// to consume its click.
			return false;
		}
	}

	class RequestMenuSuccessListener implements Response.Listener<com.sydavio.model.Module[]> {
		@Override
		public void onResponse(com.sydavio.model.Module[] response) {
			((SydavioApplication) getApplication()).setListMenu(Arrays.asList(response));
			nbRequest--;
			showHomePage();
		}
	}

	class RequestCarrouselSuccessListener implements Response.Listener<Carousel[]> {
		@Override
		public void onResponse(Carousel[] response) {
			((SydavioApplication) getApplication()).setListCarousel(Arrays.asList(response));
			nbRequest--;
			showHomePage();
		}
	}

	class NotificationSuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			int number = 0;
			try {
				// Quotes are stripped first, so a body of "3" in quotes gives 3; anything
				// unparsable leaves 0 and hides the badge.
				number = Integer.parseInt(response.replace("\"", ""));
			} catch (Exception e) {
			}
			updateNotificationCount(number);
		}
	}


	class NotificationErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	class RequestErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed fetch still counts down, so the home page appears with whatever lists the
			// application already has.
			nbRequest--;
			showHomePage();
		}
	}
}
