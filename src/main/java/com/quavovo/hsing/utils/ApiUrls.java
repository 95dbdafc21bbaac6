/*
 * Builds every server endpoint and local storage path the app uses, once, at class load, from
 * resource values. initUrls derives a set of host names from realDomain according to the test flag
 * and then joins each host with a fixed path. The public URL fields are plain static strings that
 * other code reads. Static fields initialize in source order, so isTest and realDomain are set
 * before the static block runs initUrls, and the final fields further down can read the
 * gatewayDomain it has already filled in. Class loading reads resources through
 * HSingApplication.getInstance(), so that instance must be ready before ApiUrls is first touched.
 */
package com.quavovo.hsing.utils;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

public class ApiUrls {

	public static String indexUrl;
	public static String serviceUrl;
	public static String countryUrl;
	public static String bindMobileUrl;
	public static String bindMobileByAccountKitUrl;
	public static String bindFacebookUrl;
	public static String registerByMobileUrl;
	public static String registerByAccountKitUrl;
	public static String checkMobileExistUrl;
	public static String updateUserInfoUrl;
	public static String sendMsgCodeUrl;
	public static String checkMsgCodeUrl;
	public static String updatePasswordByAccountKitUrl;
	public static String faqUrl;
	public static String gatewayDomain;
	public static String statsUrl;
	public static String reportReasonUrl;
	public static String ktvDomain;
	public static String familyHomePageUrl;
	public static String medalImageUrl;
	public static String myCardUrl;
	public static String shareSongUrl;
	public static String friendsByFacebookUrl;
	public static String friendsByMobileUrl;
	public static String homeUrl;
	public static String privacyUrl;
	public static String declarationUrl;
    public static String musicTicketUrl;
    public static String taskUrl;
    public static String rankUrl;
    public static String rankTitleUrl;
    public static String memberUrl;
    public static String joinVipUrl;

    private static String baseDomain;
    private static String actionDomain;
    private static String apiDomain;
    private static String h5Domain; // host serving the H5 pages

	/**
	 * This flag is not final, so setting it and calling initUrls again rebuilds the non-final
	 * URLs. Final fields below, such as gatewayHost, productListUrl and receiptUrl, keep the
	 * values they got at class load.
	 */
	public static boolean isTest = HSingApplication.getInstance().getResources().getBoolean(R.bool.test);
	public static final String appName = HSingApplication.getInstance().getResources().getString(R.string.app);

    private static final String realDomain = HSingApplication.getInstance().getResources().getString(R.string.real_domain);

	static {
		initUrls();
	}

	public static void initUrls(){
		gatewayDomain = isTest ? "gwtest." + realDomain : "gateway." + realDomain ;
        baseDomain = isTest ? "test." + realDomain : realDomain;
        actionDomain = isTest ? baseDomain + "/action" : "act." + baseDomain;
        apiDomain = isTest ? baseDomain + "/api" : "api2." + baseDomain;
		ktvDomain = isTest ? "t.ktvmgr.example" : "ktvmgr.example";
        // In test mode the H5 pages sit directly on baseDomain, while in production they share the
        // "act." host with actionDomain.
        h5Domain = isTest ? baseDomain : "act." + baseDomain;

		indexUrl = "http://" + actionDomain + "/index.php";
		countryUrl = "http://" + apiDomain + "/GetCountry.php";
		bindMobileUrl = "http://" + apiDomain + "/bind_mobile.php";
		bindMobileByAccountKitUrl = "http://" + apiDomain + "/bind_mobile_by_account_kit.php";
		bindFacebookUrl = "http://" + apiDomain + "/bind_facebook.php";
		registerByMobileUrl = "http://" + apiDomain + "/register_user_by_mobile.php";
		checkMobileExistUrl = "http://" + apiDomain + "/check_mobile_exist.php";
		updateUserInfoUrl = "http://" + apiDomain + "/update_user_info.php";
		sendMsgCodeUrl = "http://" + apiDomain + "/send_msg_code.php";
		checkMsgCodeUrl = "http://" + apiDomain + "/check_msg_code.php";
		updatePasswordByAccountKitUrl = "http://" + apiDomain + "/update_passwd_by_account_kit.php";
		friendsByFacebookUrl = "http://" + apiDomain + "/get_friend_by_fb.php";
		friendsByMobileUrl = "http://" + apiDomain + "/get_friend_by_mobile.php";

        faqUrl = "http://" + baseDomain + "/help/faq.json";
        // The URL ends with "param=", so the caller appends the value; nothing is encoded here.
        statsUrl = "http://stats." + baseDomain + "/api.php?param=";
        // Markers such as #TOKEN#, #UID# and #SID# stay literal in this string, and each must be
        // replaced before the URL is used.
        reportReasonUrl = "http://pay." + baseDomain + "/report/reason.php?token=#TOKEN#&uid=#UID#&sid=#SID#";
		// Test mode drops the "family." subdomain but keeps the same path and markers.
		familyHomePageUrl = isTest ? "http://" + baseDomain + "/html/family/home_page.html?token=#TOKEN#&uid=#UID#&fid=#FID#" :  "http://family." + baseDomain + "/html/family/home_page.html?token=#TOKEN#&uid=#UID#&fid=#FID#";
        medalImageUrl = "http://medal." + baseDomain + "/img/";
		// The two variants end differently ("index.php?" versus "/?"), but both end with "?", so
		// query parameters can be appended directly.
		myCardUrl = isTest ? "http://" + baseDomain + "/mycard/index.php?" : "http://pay." + baseDomain + "/mycard/?";
		shareSongUrl = "http://" + baseDomain + "/share_song/index.html?sid=";
        homeUrl = "http://" + baseDomain + "/";
        privacyUrl = "http://" + baseDomain + "/privacy.html";
        declarationUrl = "http://" + baseDomain + "/declaration.html";
		serviceUrl = "http://" + baseDomain + "/service.html";

        // These H5 URLs name the user marker #ID#, unlike the #UID# in reportReasonUrl and
        // familyHomePageUrl, so substitution must use the marker that each URL actually contains.
        musicTicketUrl = "http://" + h5Domain +"/html/musicticket/index.html?token=#TOKEN#&uid=#ID#&isVip=#ISVIP#";
        taskUrl = "http://" + h5Domain +"/html/task/index.html?token=#TOKEN#&uid=#ID#";
        rankUrl = "http://" + h5Domain +"/html/rank/index.html?token=#TOKEN#&uid=#ID#";
        rankTitleUrl = "http://" + h5Domain +"/html/rank/hgtitle.html?token=#TOKEN#&uid=#ID#";
        memberUrl = "http://" + h5Domain + "/html/member/index.html?token=#TOKEN#&uid=#ID#";
        joinVipUrl = "http://" + h5Domain + "/html/member/joinvip.html?token=#TOKEN#&uid=#ID#&isVip=#ISVIP#";

		registerByAccountKitUrl = "http://" + apiDomain + "/register_user_by_account_kit.php";
	}
    

    /*SDCard*/
    private static final String rootDirName = HSingApplication.getInstance().getString(
			R.string.root_dir);
    /**
     * getStorageRootPath() is read only once, at class load, so these paths do not follow a later
     * change of storage root.
     */
    public static final String accompanyDir = FileUtils.getStorageRootPath() + "/" + rootDirName + "/accompany/";
    public static final String friendsSongDir = FileUtils.getStorageRootPath() + "/" + rootDirName + "/song/friends/";
    public static final String mySongDir = FileUtils.getStorageRootPath() + "/" + rootDirName + "/song/mySong/";
    /**
     * Unlike its siblings, songDir has no trailing slash, so a "/" must be appended before a file
     * name.
     */
    public static final String songDir = FileUtils.getStorageRootPath() + "/" + rootDirName + "/song";
    public static final String rootDir = FileUtils.getStorageRootPath() + "/" + rootDirName + "/";
	
	/*Recorder*/
	public static final String recorderPcmPath = rootDir + "recorder.pcm";
	/**
	 * The recorder files all sit directly in rootDir, which already ends with a separator.
	 */
	public static final String accompanyPcmPath = rootDir + "accompany.pcm";
	public static final String recorderInfoPath = rootDir + "recorder.info";
	public static final String decAccompanyPcmPath = rootDir + "dec_accom.pcm";

	/*Google Play Android platform*/
	public static final String productListUrl = "http://pay." + realDomain + "/googleplay/productList.php";
	public static final String receiptUrl = "http://pay." + realDomain + "/googleplay/getReceipt.php";
	/**
	 * The value is copied from gatewayDomain after the static block has run, so it holds the host
	 * chosen at class load.
	 */
	public static final String gatewayHost = ApiUrls.gatewayDomain;
	public static final String wxId = HSingApplication.getInstance().getString(R.string.wx_id);
	public static final String buglyId = HSingApplication.getInstance().getString(R.string.bugly_id);
	public static final String facebookFansUrl = HSingApplication.getInstance().getString(R.string.facebook_fans_website);

	public static final String defaultConstellation = HSingApplication.getInstance().getString(R.string.default_constellation);

}
