/*
 * Runs the start screen. It sends a stats hit, clears old job selections, and asks the server for
 * a version record. That record decides which cached data is reloaded: the menu, the search data,
 * the carousel and the ad image. Every load raises nbRequest before it starts and its listener
 * lowers it when it ends, and tryStartApp opens the ad or the main screen only once the count is
 * back to zero. Version numbers whose loads finished are written to shared preferences, so a later
 * launch reloads only what changed. If the version call fails, the menu and carousel still load
 * and the start goes on.
 */
package com.sydavio.ralratia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import com.sydavio.model.Carousel;
import com.sydavio.model.Param;
import com.sydavio.model.SearchConf;
import com.sydavio.model.Value;
import com.sydavio.model.Version;
import com.sydavio.request.DownloadAndCacheAccueilImageOperation;
import com.sydavio.request.DownloadAndCacheCarouselImageOperation;
import com.sydavio.request.DownloadAndUnzipFileOperation;
import com.sydavio.request.FilesRequestList;
import com.sydavio.request.NetworkRequestListCarousel;
import com.sydavio.request.NetworkRequestListModule;
import com.sydavio.request.NetworkRequestListParam;
import com.sydavio.request.NetworkRequestListSearchConf;
import com.sydavio.request.NetworkRequestListValue;
import com.sydavio.request.NetworkRequestVersion;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralratia.www.R;
import com.sydavio.utils.Const;

import java.util.Arrays;
import java.util.List;

public class StartActivity extends Activity {
	
	private static final String KEY_AD = "ad";
	private static final String KEY_MENU = "menu";
	private static final String KEY_SEARCH = "search";
	private static final String KEY_CARROUSEL = "carrousel";
	private static final String KEY_EDAYS = "eday";
	/**
	 * Set when the server's version differs from the stored one, or when a list had to come from
	 * the network; the success listeners then save the new version number.
	 */
	boolean forceMenu = false;
	boolean forceSearch = false;
	boolean forceCarrousel = false;
	/**
	 * Number of loads still running; tryStartApp acts only when this is zero.
	 */
	private int nbRequest = 0;
	/**
	 * Number of search downloads still running. The search version is saved only when all of them
	 * succeed, because RequestErrorListener never lowers this count.
	 */
	private int nbSearch = 0;
	/**
	 * Decides whether tryStartApp opens AdActivity instead of MainActivity.
	 */
	boolean showAd = false;
	private RequestQueue requestQueue;

	private Version version;
	private NetworkRequestVersion versionRequest;
	private SharedPreferences  settings;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (Build.VERSION.SDK_INT >= 4.0)
			getWindow().setFormat(PixelFormat.RGB_565);

		requestQueue = ((SydavioApplication) getApplication()).getRequestQueue();
		requestQueue.cancelAll(this);
		addStat();
		checkSelectionTS();
		requestVersion();
		// The version listeners read settings and editor, which are only set after the request is
		// queued. Volley delivers responses on the main thread, so onCreate has returned before
		// those listeners run.
		settings = getSharedPreferences(Const.PREF_NAME, MODE_PRIVATE);
		editor = settings.edit();
	}

	@Override
	protected void onPause() {
		// Cancels only requests tagged with this activity, which in this class is just the version
		// request; onResume sends it again.
		requestQueue.cancelAll(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version request that onPause cancelled is sent again, or the start would wait forever
		if (versionRequest.isCanceled()) {
			requestVersion();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	private void addStat() {
		// A fire-and-forget hit: the response is ignored, errors are only printed, and caching is
		// off so each launch reaches the server. The request has no tag, so cancelAll(this) does
		// not drop it.
		StringRequest stringRequest = new StringRequest("http://www.recruiting.example/mobile/stats.php", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.err.println(error);
			}
		});
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	private void checkSelectionTS() {
		SharedPreferences settings = getSharedPreferences(Const.PREF_NAME, MODE_PRIVATE);
		// A missing key reads as 0, so on first launch the gap is huge and the selections are
		// cleared.
		Long ts = settings.getLong(Const.SETTING_CTM_CLOSE, 0);
		// More than one hour (3,600,000 ms) since the stored time clears every job selection.
		// Math.abs also clears them when the clock has moved back by over an hour.
		if (Math.abs(System.currentTimeMillis() - ts) > 60 * 60 * 1000) {
			((SydavioApplication) getApplication()).getDaoSession().getJobSelectionDao().deleteAll();
		}
	}
	private void tryStartApp(){
		// Called after every load ends. With menu and carousel still pending, the first call sees
		// 1 and returns; the second sees 0 and leaves the activity.
		if(nbRequest == 0){
			requestQueue.cancelAll(this);
			if(showAd){
				final Intent intent = new Intent();
				intent.setClass(this, AdActivity.class);
				// version is non-null here, because showAd only becomes true inside the version
				// and ad success listeners.
				intent.putExtra("version", version.getAd().getVersion());
				intent.putExtra("url", version.getAd().getLink());
				startActivity(intent);
				finish();
			}else{
				final Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	private void tryUpdateSearch(){
		// Writes the search version once the last search download has succeeded; Integer.parseInt
		// throws if the string is not a number.
		if(nbSearch == 0){
			System.err.println("Editor update search "+version.getSearch());
			editor.putInt(KEY_SEARCH, Integer.parseInt(version.getSearch()));
			editor.apply();
		}
	}

	class VersionSuccessListener implements Response.Listener<Version>{
		@Override
		public void onResponse(final Version vers) {
			System.err.println("requestVersion end");
			version = vers;
			// An ad whose version differs from the stored one is downloaded first and shown only
			// once that succeeds; an unchanged version shows the cached ad at once. For example,
			// stored 3 with server "4" calls requestAd, while stored 4 with server "4" sets
			// showAd.
			if(version.getAd() != null && version.getAd().getVersion() != null){
				int ad = settings.getInt(KEY_AD, 0);
				if(Integer.parseInt(version.getAd().getVersion()) != ad){
					requestAd();
				}else{
					showAd = true;
				}
			}else{
				showAd = false;
			}
			
			// Missing keys read as 0, so on first launch any non-zero server version forces a
			// download; for example, stored menu 0 with server "5" sets forceMenu.
			int menu = settings.getInt(KEY_MENU, 0);
			int search = settings.getInt(KEY_SEARCH, 0);
			int carrousel = settings.getInt(KEY_CARROUSEL, 0);
			
			
			if(Integer.parseInt(version.getMenu()) != menu){
				forceMenu = true;
			}
			if(Integer.parseInt(version.getSearch()) != search){
				forceSearch = true;
			}
			if(Integer.parseInt(version.getCarrousel()) != carrousel){
				forceCarrousel = true;
			}
				
			// Menu and carousel always add to nbRequest, so the count cannot reach zero before
			// they finish, and requestAd above has already added its own count. The search loads
			// run only when forced.
			requestMenu(forceMenu);
			requestSearchValue(forceSearch);
			requestSearchParam(forceSearch);
			requestSearchConf(forceSearch);
			requestSearchSociety(forceSearch);
			requestCarrousel(forceCarrousel);
			
			((SydavioApplication) getApplication()).setEdaysPath(version.getEdays());
			// The edays path is stored so that VersionErrorListener can restore it when the
			// version call fails.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KEY_EDAYS, version.getEdays());
			editor.apply();
		}
	}

	
	class VersionErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Without a version, menu and carousel load from cached files where present. Because
			// version stays null, their listeners save no version number.
			requestMenu(false);
			requestCarrousel(false);
			String path = settings.getString(KEY_EDAYS, null);
			((SydavioApplication) getApplication()).setEdaysPath(path);
			// With the two loads above counted, this call starts the app only if both have already
			// ended.
			tryStartApp();
		}
	}
	
	
	private void requestVersion() {
		NetworkRequestVersion request = new NetworkRequestVersion("http://aggregator.example/m/app/conf/check.php?ns=2", new VersionSuccessListener(), new VersionErrorListener());
		// The tag lets onPause cancel this request, and lets onResume notice that through
		// isCanceled.
		request.setTag(this);
		request.setShouldCache(false);
		requestQueue.add(request);
		// Kept so onResume can check whether onPause cancelled it.
		versionRequest = request;
	}

	class RequestMenuSuccessListener implements Response.Listener<com.sydavio.model.Module[]> {
		@Override
		public void onResponse(com.sydavio.model.Module[] response) {
			((SydavioApplication) getApplication()).setListMenu(Arrays.asList(response));
			// version is null on the fallback path after a failed version call, so no menu version
			// is saved then.
			if(forceMenu && version != null){
				System.err.println("Editor update menu "+version.getMenu());
				editor.putInt(KEY_MENU, Integer.parseInt(version.getMenu()));
				editor.apply();
			}
			nbRequest--;
			tryStartApp();
		}
	}
	
	class RequestErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			System.err.println("RequestErrorListener : "+error);
			// Counts the failed load as finished so the app still starts. nbSearch is left
			// unchanged, which keeps the search version unsaved and the search data due again on
			// the next launch.
			nbRequest--;
			tryStartApp();
		}
	}
	
	
	private void requestMenu(Boolean force) {
		nbRequest++;
		// Uses the cached menu file unless forced; this FilesRequestList is only constructed and
		// is not added to the queue.
		if(!force && FilesRequestList.isDataListAvailable(this, "http://aggregator.example/m/app/conf/menu.php?ns=2")){
			@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
			FilesRequestList<?> request = new FilesRequestList(this, "http://aggregator.example/m/app/conf/menu.php?ns=2", com.sydavio.model.Module[].class, new RequestMenuSuccessListener(), new RequestErrorListener());
		}else{
			// A network load counts as forced, so the success listener saves the version number
			// the data now matches.
			forceMenu = true;
			NetworkRequestListModule request = new NetworkRequestListModule(getApplication(), "http://aggregator.example/m/app/conf/menu.php?ns=2", new RequestMenuSuccessListener(), new RequestErrorListener());
			requestQueue.add(request);
		}
	}
	

	private void requestAd(){
		nbRequest++;
		// On success the ad version is saved and showAd set; on failure only the count drops, so
		// the main screen opens instead.
		new DownloadAndCacheAccueilImageOperation(this, "http://aggregator.example/m/app/image/accueil.php?ns=2", new RequestAdSuccessListener(), new RequestErrorListener());
	}
	
	class RequestAdSuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(final String response) {
			System.err.println("Editor update ad "+version.getAd().getVersion());
			editor.putInt(KEY_AD, Integer.parseInt(version.getAd().getVersion()));
			editor.apply();
			showAd = true;
			nbRequest--;
			tryStartApp();
		}
	}
	

	private void requestCarrousel(Boolean force){
		nbRequest++;
		if(!force && FilesRequestList.isDataListAvailable(this, "http://aggregator.example/m/app/carousel/list.php?ns=2")){
			new FilesRequestList<>(this, "http://aggregator.example/m/app/carousel/list.php?ns=2", com.sydavio.model.Carousel[].class, new RequestCarrouselSuccessListener(), new RequestErrorListener());
		}else{
			forceCarrousel = true;
			NetworkRequestListCarousel request = new NetworkRequestListCarousel(getApplication(), "http://aggregator.example/m/app/carousel/list.php?ns=2", new RequestCarrouselSuccessListener(), new RequestErrorListener());
			requestQueue.add(request);
		}
	}
	
	class RequestCarrouselSuccessListener implements Response.Listener<Carousel[]> {
		@Override
		public void onResponse(final Carousel[] response) {
			final List<Carousel> carousel = Arrays.asList(response);
			((SydavioApplication) getApplication()).setListCarousel(carousel);
			// Item images are fetched only after a network load of the list. requestCarrouselItem
			// raises nbRequest before the decrement below, so the count cannot reach zero while
			// they download.
			if(forceCarrousel && version != null){
				System.err.println("Editor update carrousel "+version.getCarrousel());
				editor.putInt(KEY_CARROUSEL, Integer.parseInt(version.getCarrousel()));
				editor.apply();
				requestCarrouselItem(carousel);
			}
			
			nbRequest--;
			tryStartApp();
		}
	}
	
	private void requestCarrouselItem(List<Carousel> carousel) {
		nbRequest++;
		new DownloadAndCacheCarouselImageOperation(this, carousel, new RequestCarrouselItemSuccessListener(), new RequestErrorListener());
	}
	
	class RequestCarrouselItemSuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(final String response) {
			nbRequest--;
			tryStartApp();
		}
	}
	
	private void requestSearchParam(Boolean force) {
		// Search loads run only when the search version changed, and each one adds to both
		// counters.
		if(force){
			System.err.println("chargement des paramètres de recherches");
			nbRequest++;
			nbSearch++;
			NetworkRequestListParam request = new NetworkRequestListParam(getApplication(), "http://aggregator.example/m/app/search/param.php?ns=2", new RequestSearchParamSuccessListener(), new RequestErrorListener());
			requestQueue.add(request);
		}
	}
	
	class RequestSearchParamSuccessListener implements Response.Listener<Param[]> {
		
		@Override
		public void onResponse(Param[] response) {
			nbSearch--;
			tryUpdateSearch();
			nbRequest--;
			tryStartApp();
		}
	}
	
	
	private void requestSearchValue(Boolean force) {
		if(force){
			System.err.println("chargement des valeur des paramètres de recherches");
			nbRequest++;
			nbSearch++;
			NetworkRequestListValue request = new NetworkRequestListValue(getApplication(), "http://aggregator.example/m/app/search/value.php?ns=2", new RequestSearchValueSuccessListener(), new RequestErrorListener());
			requestQueue.add(request);
		}
	}
	
	class RequestSearchValueSuccessListener implements Response.Listener<Value[]> {
		@Override
		public void onResponse(Value[] response) {
			nbSearch--;
			tryUpdateSearch();
			nbRequest--;
			tryStartApp();
		}
	}
	
	private void requestSearchConf(Boolean force) {
		if(force){
			System.err.println("chargement des valeur des configurations de recherches");
			nbRequest++;
			nbSearch++;
			NetworkRequestListSearchConf request = new NetworkRequestListSearchConf(getApplication(), "http://aggregator.example/m/app/search/search.php?ns=2", new RequestSearchConfSuccessListener(), new RequestErrorListener());
			requestQueue.add(request);
		}
	}
	
	class RequestSearchConfSuccessListener implements Response.Listener<SearchConf[]> {
		@Override
		public void onResponse(SearchConf[] response) {
			nbSearch--;
			tryUpdateSearch();
			nbRequest--;
			tryStartApp();
		}
	}
	
	private void requestSearchSociety(Boolean force){
		if(force){
			System.err.println("chargement des logos de société");
			nbSearch++;
			nbRequest++;
			new DownloadAndUnzipFileOperation(this, "http://aggregator.example/m/app/image/society.php?ns=2", new RequestSearchSocietySuccessListener(), new RequestErrorListener());
		}
	}
	
	
	class RequestSearchSocietySuccessListener implements Response.Listener<String> {
		
		@Override
		public void onResponse(String response) {
			nbSearch--;
			tryUpdateSearch();
			nbRequest--;
			tryStartApp();
		}
	}
	
}
