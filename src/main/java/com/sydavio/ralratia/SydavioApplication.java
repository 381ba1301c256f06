/*
 * Process-wide state that every screen reaches by casting getApplication. onCreate opens the local
 * database and its DAO session, then builds a single Volley request queue with an ImageLoader
 * backed by a bitmap LRU cache. Fragments take both from here instead of building their own. The
 * class also keeps the menu and carousel lists and the path and event id for the eday pages. The
 * event id is taken from the menu when setListMenu runs.
 */
package com.sydavio.ralratia;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import com.sydavio.dao.DaoMaster;
import com.sydavio.dao.DaoSession;
import com.sydavio.model.Carousel;
import com.sydavio.utils.BitmapLruCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class SydavioApplication extends Application {
	
	public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";
	
	public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	
	/* Navigation menu */
	private List<com.sydavio.model.Module> listMenu;

	/* Carousel */
	private List<Carousel> listCarousel;
	
	// Handle general request
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	
	// Handle icon
	private Typeface typeface;
	
	private DaoMaster.DevOpenHelper daoHelper;
	private SQLiteDatabase daoDatabase;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	
	private String edaysPath;
	/**
	 * Stays 0 until setListMenu finds an eday module or setEdaysEvent is called.
	 */
	private int edaysEvent = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	    // Get menu list
		listMenu = new ArrayList<com.sydavio.model.Module>();
		
		// implement green
		implementGreen();
		
		// implement Volley
		implementVolley();
	}
	
	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so this queue shutdown does not
		// run on devices.
		requestQueue.cancelAll("GCM");
		requestQueue.cancelAll(this);
		requestQueue.stop();
		super.onTerminate();
	}
	
	public DaoSession getDaoSession() {
		return daoSession;
	}

	private void implementGreen() {
		daoHelper = new DaoMaster.DevOpenHelper(this, "sydavio.ralratia-db",
				null);
		// The database is opened synchronously at startup, so a later DAO call finds the session
		// ready.
		daoDatabase = daoHelper.getWritableDatabase();
		daoMaster = new DaoMaster(daoDatabase);
		daoSession = daoMaster.newSession();
	}
	
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
		
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	private void implementVolley() {

		requestQueue = Volley.newRequestQueue(getApplicationContext());
		
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		
		requestQueue.start();
	}
	
	class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable error) {
			System.err.println("Error application : " + error.getMessage());
			System.exit(0);
		}
	}
	
	public Typeface getTypeface() {
		return typeface;
	}
	
	public List<com.sydavio.model.Module> getListMenu() {
		return listMenu;
	}

	public void setListMenu(List<com.sydavio.model.Module> listMenu) {
		for (com.sydavio.model.Module module : listMenu) {
			if(module.getType().equals("eday")) {
				// The last eday module in the list wins. Integer.valueOf throws
				// NumberFormatException if its info is not a decimal integer, and then the menu is
				// not stored.
				edaysEvent = Integer.valueOf(module.getInfo());
			}
		}
		
		this.listMenu = listMenu;
	}

	public List<Carousel> getListCarousel() {
		return listCarousel;
	}

	public void setListCarousel(List<Carousel> listCarousel) {
		this.listCarousel = listCarousel;
	}

	public int getEdaysEvent() {
		return edaysEvent;
	}

	public void setEdaysEvent(int edaysEvent) {
		this.edaysEvent = edaysEvent;
	}

	public String getEdaysFullPath() {
		// With edaysPath "base/" and event 12 this gives "base/12/". Before setEdaysPath is
		// called, the result starts with the text "null".
		return edaysPath + edaysEvent + "/";
	}
	
	public String getEdaysPath() {
		return edaysPath;
	}

	public void setEdaysPath(String edaysPath) {
		this.edaysPath = edaysPath;
	}
}
