package com.sydavio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydavio.ralratia.MainActivity;
import com.sydavio.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserEday extends WebView {
	
	private BrowserEdayObserver observer;
	
	/**
	 * A single instance serves both native openService calls and the JavaScript bridge.
	 */
	private final SyncInterface syncInterface = new SyncInterface();
	
	/**
	 * Concatenated directly before the type, so it needs its own trailing separator. If it is
	 * unset, the text "null" begins the built address.
	 */
	private String path;
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int event;
	
	boolean isLoaded=true;
	boolean isRedirect = false;
	
	/**
	 * Constructeur
	 */
	public BrowserEday( Context context, AttributeSet attrs ) throws Exception{
		super( context, attrs );	
		configure();
	}
	
	/**
	 * Constructuer
	 */
	public BrowserEday( Context context ) throws Exception{
		super( context );
		configure();
	}
	
	
	/**
	 * Modification de l'obsrver du widget
	 */
	public void setObserver( BrowserEdayObserver observer ){
		this.observer = observer;
	}
	
	
	/**
	 * Modification du path de la conferences 
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	
	/**
	 * Renvoi l'évenemt en cours
	 */
	public int getEvent() {
		return event;
	}
	
	
	/**
	 * Modification de l'event en cours
	 */
	public void setEvent(int event) {
		this.event = event;
	}
	

	/**
	 * Ouverture d'un service de l'event en cours
	 */
	public void openService(String type, String id){
		
		syncInterface.changeService(type, id);
		
	}
	
	/**
	 * Création du webview
	 */
	private void configure(){
		setWebViewClient(new BrowserEdayClient());
		
		this.setPadding(0, 0, 0, 0);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);		

		// On older versions the bridge is not registered, so only native openService calls reach
		// changeService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(syncInterface, "Synchronous");
		}
	}
	
	/**
	 * Client de gestion du WebView
	 */
	private class BrowserEdayClient extends WebViewClient{
		
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // Defers to the default WebViewClient behaviour, which cancels the load on an SSL
		    // error.
		    super.onReceivedSslError(view, handler, error);
		}
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			System.err.println(errorCode);
			// Every load error, whatever its code, replaces the page with the bundled 404 asset;
			// the code is only printed.
			view.loadUrl("file:///android_asset/404.html");
		}
	
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}
		/**
		 * Every branch returns true, so the WebView never loads a URL by itself; an ordinary link
		 * is loaded explicitly with loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean cumul = false;
			
			//Partager
			if( url.contains("myqaa://share") ){
				
				String[] parts = url.split("/");
				
				try {
					String content = URLDecoder.decode(parts[3], "UTF-8");
					observer.onEdayShareContent(content);				
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
				
				cumul = true;
			}
			
			//Add to calendar
			else if(url.contains("myqaa://addToCalendar")){
				
				String[] parts = url.split("/");
				
				try {
					String title = URLDecoder.decode(parts[5], "UTF-8");	
					String content = URLDecoder.decode(parts[6], "UTF-8");
					
					Long dateStart = Long.parseLong(parts[3]);
					Long dateEnd = Long.parseLong(parts[4]);
					
					observer.onEdayCalendarOpen(title, content, dateStart, dateEnd);				
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
				cumul = true;
			}
			//Open URL
			else if( url.contains("myqaa://openUrl") ){

				try {
					url = URLDecoder.decode(url, "UTF-8");
					url = url.replace("myqaa://openUrl/", "");
					Utilities.linkOpener(observer.getMainActivity(), url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				cumul = true;
			}
			else{
				view.loadUrl(url);
				cumul = true;
			}
			
			return cumul;
		}
	}
	
	/**
	 * Class de synchronisation du webview avec les services natifs
	 */
	private class SyncInterface{	
		@JavascriptInterface
		public void changeService(String type, String id)  {	
			System.err.println(path+type+"/"+id);
			// Called on the bridge's thread, while the WebView may only be used on the UI thread
			post(new Runnable() {
				public void run() {
					// path is read when the runnable runs, not when changeService was called.
					loadUrl("javascript:( function () { window.location.href=\""+path+type+"/"+id+"\" } ) ()");
				}
			});
		}
	}
	
	/**
	 * Interface de gestion des événements du WebView
	 */
	public interface BrowserEdayObserver{
		void onEdayShareContent(String content);
		MainActivity getMainActivity();	
		void onEdayCalendarOpen(String title, String content, long dateStart,
				long dateEnd);
	}
	
}
