package com.sydavio.utils;

import android.support.v4.app.Fragment;

import com.sydavio.ralratia.AdviseListFragment;
import com.sydavio.ralratia.BrowserDialog;
import com.sydavio.ralratia.EventListFragment;
import com.sydavio.ralratia.MainActivity;
import com.sydavio.ralratia.NewsListFragment;

import java.util.regex.Pattern;

public abstract class Utilities {
	
	
	public static void linkOpener(MainActivity activity, String url){
		
		// Internal app link
		 if(url.contains("ralratia://"))
		 {
			Fragment fragment = null;
			// replace removes every occurrence, and contains matches the scheme anywhere, so the
			// remainder must still be in type/id form.
			url = url.replace("ralratia://", "");
			// A link with no id, or an id that is not a number, opens nothing
			if (!url.matches("[^/]*/\\d{1,9}"))
				return;
			// The pattern allows exactly one slash, so indexOf finds the separator between type
			// and id.
			String type=url.substring(0, url.indexOf("/"));
			String id=url.substring( url.indexOf("/")+1);
            	
			if(type.equals("advice")){
				fragment = new AdviseListFragment();				
				((AdviseListFragment)fragment).openDetail(Integer.decode(id));
			}
			else if(type.equals("event")){
				fragment = new EventListFragment();				
				((EventListFragment)fragment).openDetail(Integer.decode(id));
			}
			else if(type.equals("news")){
				fragment = new NewsListFragment();				
				((NewsListFragment)fragment).openDetail(Integer.decode(id));
			}
			if(fragment!= null)
				activity.clearAndPushFragment(fragment, MainActivity.ANIMATE_NONE);			
			
			
		 }
		 else{
			// Open The link
			 BrowserDialog dialog = new BrowserDialog();
			 dialog.setUrl(url);
			 dialog.show(activity.getSupportFragmentManager(), "EDFbrowser");				 
		 }
		
	}

	/**
	 * Parses the link the same way as linkOpener, but the fragment goes to
	 * openFragmentFromNotification instead of clearAndPushFragment.
	 */
	public static void notificationOpener(MainActivity activity, String url){

		// Internal app link
		if(url.contains("ralratia://"))
		{
			Fragment fragment = null;
			url = url.replace("ralratia://", "");
			// A link with no id, or an id that is not a number, opens nothing
			if (!url.matches("[^/]*/\\d{1,9}"))
				return;
			String type=url.substring(0, url.indexOf("/"));
			String id=url.substring( url.indexOf("/")+1);

			if(type.equals("advice")){
				fragment = new AdviseListFragment();
				((AdviseListFragment)fragment).openDetail(Integer.decode(id));
			}
			else if(type.equals("event")){
				fragment = new EventListFragment();
				((EventListFragment)fragment).openDetail(Integer.decode(id));
			}
			else if(type.equals("news")){
				fragment = new NewsListFragment();
				((NewsListFragment)fragment).openDetail(Integer.decode(id));
			}
			if(fragment!= null)
				activity.openFragmentFromNotification(fragment);


		}
		else{
			// Open The link
			BrowserDialog dialog = new BrowserDialog();
			dialog.setUrl(url);
			dialog.show(activity.getSupportFragmentManager(), "EDFbrowser");
		}

	}

	/**
	 * Validation du format d'email
	 */
	public static Boolean isValidEmail(String email){
		// An empty string is rejected; a null argument throws NullPointerException.
		if(email.length()==0)
			return false;

		if(Pattern.matches("^.*@.*\\..*$", email))
			return true;

		return false;
	}
}
