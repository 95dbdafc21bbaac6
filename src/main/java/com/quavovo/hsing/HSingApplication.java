/*
 * Serves as the process-wide application object, reachable through getInstance() because the
 * constructor stores itself in a static field. It keeps the signed-in session (account, uid and
 * token, with uid and token loaded lazily from SharedPrefUtil). It builds the shared Universal
 * Image Loader display presets and global configuration. It starts and binds HSingService and
 * MediaService; the two ServiceConnection classes write the bound service and a bound flag back
 * into its package-private fields. As its own ActivityLifecycleCallbacks, it counts started
 * activities to tell when the app enters the foreground or background, and it runs config
 * fetching, login reporting and update visibility at those points.
 */
package com.quavovo.hsing;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.km.kmusic.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.quavovo.hsing.activity.ActivityActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.AppUpdateManager;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.HttpReporter;
import com.quavovo.hsing.utils.SharedPrefUtil;

import java.util.ArrayList;

public class HSingApplication extends Application implements Application.ActivityLifecycleCallbacks{
	/**
	 * Set in the constructor, so getInstance() is non-null once the platform has built the
	 * Application, which happens before onCreate and before any activity; the static
	 * initImageLoader and the adapters depend on this.
	 */
	private static HSingApplication instance = null;
	
	private final String logTag = "RcApplication";
	
	/**
	 * Key that getUid() and getToken() pass to SharedPrefUtil when their cached values are
	 * missing, so it must be set before those lookups can succeed.
	 */
	public String account;
	/**
	 * Zero means "not known yet": getUid() goes back to SharedPrefUtil on every call while it
	 * stays 0.
	 */
	private int uid;
	
	public static int activeCount = 0;
	
	private String token;
	public long startTime = 0;
	public double longitude;
	public double latitude;
	
	/**
	 * Null until MediaServiceConnection.onServiceConnected runs, which happens asynchronously
	 * after bindService; it is cleared again on disconnect.
	 */
	MediaService mediaService;
	boolean mediaServiceBound = false;
	
	/**
	 * Written by HSingServiceConnection; serviceBound guards unbindServices so unbindService is
	 * not called for a connection that never connected.
	 */
	HSingService hSingService;
	boolean serviceBound = false;
	
	/**
	 * The same connection instances must be passed to bindService and unbindService, because
	 * Android matches an unbind by the connection object.
	 */
	private ServiceConnection mediaConnection = new MediaServiceConnection(this);
	private ServiceConnection hSingConnection = new HSingServiceConnection(this);

	public int memoryTag;
	
	public int connectState = 0;
	private boolean linkConnected = false;
	private boolean foreground = false;
	
	public String channelName;
	
	// 声音房间图片加载显示Options
	public static DisplayImageOptions roomOptions;
	// 礼物图片加载显示Options
	public static DisplayImageOptions giftOptions;
	// 勋章图片加载显示Options
	public static DisplayImageOptions medalOptions;
	// 音频圆盘图片Options
	public static DisplayImageOptions songDiskOptions;
	// 部落图片Options
	public static DisplayImageOptions clanOptions;
	// 列表背景图片图片Options
	public static DisplayImageOptions listBgOptions;
	// 登录界面显示Options
	public static DisplayImageOptions loginOptions;
	// 即时通讯显示Options
	public static DisplayImageOptions chatShareOptions;
	//带圆角的图片加载Options
	public static DisplayImageOptions roundedListOptions;


	public ArrayList<NearbyFriend> nearbyFriends = new ArrayList<NearbyFriend>();
	private String pendingData;
	private Intent pendingIntent;
	
	public static HSingApplication getInstance() {
		return instance;
	}
	
	public HSingApplication() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.registerActivityLifecycleCallbacks(this);
	}
	
	/**
	 * Number of activities that are started and not yet stopped; a move from 0 to 1 marks the app
	 * entering the foreground, and a move from 1 to 0 marks it going to the background.
	 */
	private int activityCount = 0;
	
	/**
	 * 应用程序图片加载框架初始化
	 * @param context 应用程序context
	 */
	public static void initImageLoader(Context context) {
		// getMemoryClass() gives the per-app heap limit in megabytes; a limit of 64 MB or more
		// selects a 10 MB memory cache below, otherwise 5 MB is used.
		boolean isBigMemory = ((ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() >= 64;
		//设置设置图片加载显示Options
		DisplayImageOptions tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_ic_hp_nor)
				.showImageForEmptyUri(R.drawable.login_ic_hp_nor)
				.showImageOnFail(R.drawable.login_ic_hp_nor)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) 
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Each preset shows a single drawable while loading, for an empty URI and on failure,
		// caches in memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		loginOptions = tmpOptions;
		
		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_song_disk)
				.showImageForEmptyUri(R.drawable.ic_song_disk)
				.showImageOnFail(R.drawable.ic_song_disk)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		songDiskOptions = tmpOptions;

		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_clan_bg)
				.showImageForEmptyUri(R.drawable.default_clan_bg)
				.showImageOnFail(R.drawable.default_clan_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		clanOptions = tmpOptions;

		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hsing_list_bg)
				.showImageForEmptyUri(R.drawable.hsing_list_bg)
				.showImageOnFail(R.drawable.hsing_list_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		listBgOptions = tmpOptions;
		
		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.room_bg)
				.showImageForEmptyUri(R.drawable.room_bg)
				.showImageOnFail(R.drawable.room_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		roomOptions = tmpOptions;
		
		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_gift)
				.showImageForEmptyUri(R.drawable.ic_default_gift)
				.showImageOnFail(R.drawable.ic_default_gift)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		giftOptions = tmpOptions;
		
		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_medal)
				.showImageForEmptyUri(R.drawable.ic_default_medal)
				.showImageOnFail(R.drawable.ic_default_medal)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		medalOptions = tmpOptions;

		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_chat_share_play)
				.showImageForEmptyUri(R.drawable.ic_chat_share_play)
				.showImageOnFail(R.drawable.ic_chat_share_play)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		chatShareOptions = tmpOptions;

		// Same placeholder as listBgOptions, but drawn through RoundedBitmapDisplayer with a
		// corner radius of 2 dp converted to pixels.
		tmpOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.hsing_list_bg)
				.showImageForEmptyUri(R.drawable.hsing_list_bg)
				.showImageOnFail(R.drawable.hsing_list_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(2.0F)))
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();		
		roundedListOptions =tmpOptions;

		// Becomes the default for any displayImage call that passes no options; it sets no
		// placeholders, so those views show nothing until the image arrives.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY) 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 3 loader threads, disk cache file names hashed with MD5, a disk cap of 100 × 1024 × 1024
		// = 104,857,600 bytes, and tasks run first-in first-out; init must run before any adapter
		// calls displayImage.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.memoryCacheSize(isBigMemory? 10*1024*1024 : 5*1024*1024)
				.diskCacheSize(100 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(options)   //设置图片默认显示配置
				.build();
		ImageLoader.getInstance().init(configuration);
	}
	
	public void startServices() {
		AppLog.debug(logTag, "***********************open service*******************");
		
		// Starting the service and also binding it keeps it alive after unbinding;
		// getHSingService() still returns null until the connection callback has run.
		Intent intent =new Intent(this, HSingService.class); 
		intent.putExtra("code", (byte)1);
		startService(intent);
		bindService(intent, hSingConnection, Context.BIND_AUTO_CREATE);
		
		startMediaService();
	}
	
	/**
	 * A service that has been both started and bound is destroyed only after it is stopped and
	 * every client has unbound, so callers also need unbindServices.
	 */
	public void stopServices() {
		Intent intent =new Intent(this, HSingService.class); 
		try {
			stopService(intent);
		} catch (Exception e) {
			AppLog.warn(logTag, "stopService EXCEPTION !   "+e.toString());
			e.printStackTrace();
		}
		stopMediaService();
	}
	
	/**
	 * The bound flags are reset only by onServiceDisconnected, so a second call tries
	 * unbindService again; the IllegalArgumentException Android throws for an unregistered
	 * connection is caught and logged.
	 */
	public void unbindServices() {
		if (serviceBound) {
			try {
				unbindService(hSingConnection);	
			} catch (Exception e) {
				AppLog.warn(logTag, "unbindService EXCEPTION !   "+e.toString());
				e.printStackTrace();
			}
		}
		
		unbindMediaService();
	}
	
	private void startMediaService() {
		Intent intent = new Intent(this, MediaService.class); 
		startService(intent);
		bindService(intent, mediaConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void stopMediaService() {
		Intent intent = new Intent(this, MediaService.class); 
		try {
			stopService(intent);
		} catch (Exception e) {
			AppLog.warn(logTag, "stopMediaService EXCEPTION !   "+e.toString());
			e.printStackTrace();
		}
	}
	
	private void unbindMediaService() {
		if (mediaServiceBound) {
			try {
				unbindService(mediaConnection);
			} catch (Exception e) {
				AppLog.warn(logTag, "unbindMediaService EXCEPTION !   "+e.toString());
				e.printStackTrace();
			}
		}
	}
	
	public MediaService getMediaService() {
		return mediaService;
	}
	
	public HSingService getHSingService() {
		return hSingService;
	}
	
	/**
	 * Example: if uid is 0 and the stored value for the account is 1234, then 1234 is cached and
	 * returned; if the stored value is also 0, a warning is logged, 0 is returned and the next
	 * call looks it up again.
	 */
	public int getUid() {
		if (uid == 0) {
			uid = SharedPrefUtil.getInstance().getUid(account);
			if (uid == 0) {
				AppLog.warn(logTag, "uid in application is 0, check application");
			}
		}
		return uid;
	}
	
	/**
	 * Also tags crash reports with the uid as a string, so each login should go through here.
	 */
	public void setUid(int uid) {
		this.uid = uid;
		
		//设置bugly用户id
		CrashReport.setUserId(String.valueOf(uid));
	}
	
	/**
	 * Behaves like getUid(): a null or empty token triggers a lookup on every call until a
	 * non-empty value is found.
	 */
	public String getToken() {
		if (TextUtils.isEmpty(token)) {
			token = SharedPrefUtil.getInstance().getToken(account);
			if (TextUtils.isEmpty(token)) {
				AppLog.warn(logTag, "token in application is null, check application");
			}
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setLinkConnected(boolean connected) {
		AppLog.debug(logTag, "set linkconnected "+connected);
		this.linkConnected = connected;
	}
	
	public boolean isLinkConnected() {
		return linkConnected;
	}
	
	public boolean isForeground() {
		return foreground;
	}
	
	public void setPendingData(String data) {
		pendingData = data;
	}
	
	public String getPendingData() {
		return pendingData;
	}
	
	public void setPendingIntent(Intent intent) {
		pendingIntent = intent;
	}
	
	public Intent getPendingIntent() {
		return pendingIntent;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onCreate---------");
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Checked before the increment, so this branch runs only for the first activity to start
		// after the count reaches 0, that is, on launch or on return from the background.
		if (activityCount == 0) {
			//从后台回到前台
			foreground = true;
			AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName()
					+ "------onStart-------------------app is foreground------------");

			//获取配置信息
			HttpReporter.fetchConfigure();
			
			// The login-list load, login report, ActivityRequester call and update visibility
			// happen only when the activity reaching the foreground is MainActivity; returning
			// through another activity skips them.
			if (activity instanceof MainActivity) {
				//进入主界面时
				//加载关注用户列表
				if (ProtoInterface.getInstance().isLogined()) {
					SongFriendsManager.getInstance(getApplicationContext()).loadFocusSongList();
					HttpReporter.reportLogin(1, 0);
				}
				
				ActivityActivity.ActivityRequester.request(9001);
				AppUpdateManager.getInstance().setVisible(true);
			}
			com.d.a.b_2.c(this);
		} else {
			AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onStart---------");
		}
		// Android starts the incoming activity before stopping the outgoing one, so moving between
		// activities goes 1 → 2 → 1 and never passes through 0.
		activityCount++;	
	}

	@Override
	public void onActivityResumed(Activity activity) {
		AppLog.info(logTag, "curractivity----------" + activity.getClass().getCanonicalName() + "------onResume---------");
		com.d.a.b_2.b(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onPause---------");
		com.d.a.b_2.a(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Decremented before the check, so the activity whose stop brings the count to 0 is the
		// one that marks the move to the background.
		activityCount--;
		if (activityCount == 0) {
			//从前台进入后台
			foreground = false;
			AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onStop-------------------app is background------------");
			AppUpdateManager.getInstance().setVisible(false);
		} else {
			AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onStop---------");
		}		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onSaveInstanceState---------");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		AppLog.info(logTag, "----------" + activity.getClass().getCanonicalName() + "------onDestroy---------");
	}
}
