/*
 * Collects the constants the app shares: backend endpoint addresses grouped by feature, carousel
 * timing values, preference names and HTML templates. Some addresses contain placeholders (#PAGE#,
 * #SEARCH#, #PARAM#) that callers must replace before a request. Others end with a parameter name
 * such as token=, id=, email= or ts=, so the value is appended directly. The HTML templates wrap a
 * content fragment that replaces their #BODY# marker.
 */
package com.sydavio.utils;

/**
 * Holds only static members and is never instantiated.
 */
public abstract class Const {
	
	public static final String URL_CONTENT_VIDEO = "http://backend.example/m/app/video/list.php?ns=2";
	
	public static final String URL_CONTENT_NEWS = "http://backend.example/m/app/news/list.php?ns=2";
	
	public static final String URL_CONTENT_ADVISE = "http://backend.example/m/app/advice/list.php?ns=2";
	
	public static final String URL_CONTENT_EVENT = "http://backend.example/m/app/event/list.php?ns=2";
	
	public static final String URL_CONTENT_ACTIVITE = "http://backend.example/m/app/notification/list.php?ns=2";

	// GCM REGISTERING
	public static final String URL_GCM_REGISTER = "http://backend.example/m/app/notification/register.php?ns=2&token=";
	/**
	 * The token is appended as is, so any encoding it needs must be done by the caller, as for the
	 * register address above.
	 */
	public static final String URL_GCM_UNREGISTER = "http://backend.example/m/app/notification/unregister.php?ns=2&token=";
	public static final String URL_VERSION = "http://backend.example/m/app/conf/check.php?ns=2";

	public static final String URL_MODULE = "http://backend.example/m/app/conf/menu.php?ns=2";

	
	//SERVICES WEBVIEW
	public static final String URL_WEBVIEW_FOLLOW = "http://backend.example/m/app/follow/content.php?ns=2";
	public static final String URL_WEBVIEW_CONFERENCE = "https://live-secure.brainsonic.com/edf/20131212-energyday/iframe/";
	public static final String URL_WEBVIEW_ABOUT = "http://backend.example/m/app/about/content.php?ns=2";
	
	//STATISTIQUE
	public static final String URL_STAT = "http://www.careers.example/mobile/stats.php";
	
	// DELAY CAROUSAL
	public static final int CAROUSEL_DELAY = 5000;
	
	/**
	 * Derived from the carousel delay: 5000 - 2000 gives 3000 ms, so it stays 2000 ms shorter if
	 * CAROUSEL_DELAY changes.
	 */
	public static final int PAGER_NAV_DELAY = CAROUSEL_DELAY - 2000;
	
	/**
	 * Twice the carousel delay, so 10000 ms with the current value.
	 */
	public static final int ACCUEIL_IMG_DELAY = CAROUSEL_DELAY * 2;
	
	/**
	 * The SETTING_ names below are key strings; the values stored under them are read and written
	 * elsewhere.
	 */
	public static final String PREF_NAME = "SYDAVIO.RALRATIA";
	
	public static final String SETTING_CTM_CLOSE = "CTMclose";
	public static final String SETTING_ACTIVITE_TS = "notification";
	public static final String SETTING_EMAIL = "email";
	
	
	
	//JOB SEARCH
	public static final String URL_JOB_SEARCH = "http://backend.example/m/app/job/search.php?ns=2&page=#PAGE#&#SEARCH#";
	
	public static final String URL_CONF_SEARCH_PARAM = "http://backend.example/m/app/search/param.php?ns=2";

	public static final String URL_CONF_SEARCH_VALUE = "http://backend.example/m/app/search/value.php?ns=2";
	public static final String URL_CONF_SEARCH_SOCIETY = "http://backend.example/m/app/image/society.php?ns=2";
	public static final String URL_CONF_SEARCH_CONF = "http://backend.example/m/app/search/search.php?ns=2";
	
	/**
	 * #SEARCH# takes the same query-pair fragment as in URL_JOB_SEARCH.
	 */
	public static final String URL_SEARCH_COUNT = "http://backend.example/m/app/job/count_total.php?ns=2&#SEARCH#";
	
	/**
	 * #PARAM# fills the param value and #SEARCH# adds the query pairs, so both must be replaced
	 * before the request.
	 */
	public static final String URL_SEARCH_COUNT_BY_VALUE = "http://backend.example/m/app/job/count_value.php?ns=2&param=#PARAM#&#SEARCH#";
	
	//ABONNEMENT SEARCH
	public static final String URL_ABONNEMENT_CREATE = "http://backend.example/m/app/abonnement/add.php?ns=2";
	

	/**
	 * The email address is appended directly after email=.
	 */
	public static final String URL_ABONNEMENT_LIST = "http://backend.example/m/app/abonnement/list.php?ns=2&email=";


	// Carousel 2 News
	public static final String URL_IMAGE_CAROUSEL = "http://backend.example/m/app/image/carousel.php?ns=2&id=";
	
	/**
	 * CustomCarousel prefixes each carousel item id with this to name its cached image file in the
	 * app files directory, for example carousel_12 for id 12.
	 */
	public static final String PREFIXE_CAROUSEL_ITEM = "carousel_";

	public static final String URL_IMAGE_NEWS = "http://backend.example/m/app/image/news.php?ns=2&id=";
	
	public static final String URL_SELECTION_SEND = "http://backend.example/m/app/selection/send.php?ns=2";

	
	public static final String URL_CAROUSEL = "http://backend.example/m/app/carousel/list.php?ns=2";
	
	public static final String URL_IMAGE_AD = "http://backend.example/m/app/image/accueil.php?ns=2";
	

	/**
	 * The timestamp value is appended directly after ts=.
	 */
	public static final String URL_ACTIVITE_COUNT = "http://backend.example/m/app/notification/count?ns=2&ts=";

	
	
	public static final int CODE_READING_QR = 1000;

	//Template
	public static final String HTML_CORPS_NEWS = "<div style='background-color: transparent;" +
			"text-align:left;" +
			"font-family:arial;" +
			"color:#37424a;" +
			"font-size:14px;" +
			"margin-left:-7px;" +
			"padding-left:0;" +
			"a:link{color:#37424a; }" +
			"'>#BODY#</div>";
	
	public static final String HTML_CORPS_EVENT = "<div style='background-color: transparent;" +
			"text-align:left;" +
			"font-family:arial;" +
			"color:#37424a;" +
			"font-size:14px;" +
			"margin-left:-7px;" +
			"padding-left:0;" +
			"a:link{color:#37424a; }" +
			"'>#BODY#</div>";
	
	public static final String HTML_CORPS_ADVISE = "<div style='background-color: transparent;" +
			"text-align:left;" +
			"font-family:arial;" +
			"color:#37424a;" +
			"font-size:14px;" +
			"margin-left:-7px;" +
			"padding-left:0;" +
			"a:link{color:#37424a; }" +
			"'>#BODY#</div>";
	
	public static final String HTML_CORPS_JOB = "<div style='background-color: transparent;" +
			"text-align:left;" +
			"font-family:arial;" +
			"color:#37424a;" +
			"font-size:14px;" +
			"margin-left:-7px;" +
			"padding-left:0;" +
			"a:link{color:#37424a; }" +
			"'>#BODY#</div>";

}
