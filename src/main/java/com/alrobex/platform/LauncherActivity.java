/*
 * Runs the splash screen: it chooses between the first-run welcome screen and the main screen,
 * then does start-up work on a pool thread. The worker loads speech clips, stores the screen size
 * in AppConfig, refreshes the cached splash image for the screen width, and sends device data to
 * the server, whose reply is stored in SystemManagerStatic. getHttpBitmap probes candidate URLs
 * with isUrlImage and hands a 200 response to getUrlImage, which saves it on another pool thread.
 * The handler is the worker's way back to the UI thread and opens UI2Activity when LOAD_FINISH
 * arrives.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.valnovia.android.util.ThreadPoolFactory;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.network.NetVoiceClient;
import com.alrobex.platform.service.AppService;
import com.alrobex.platform.setting.SettingShareData;
import com.drarolor.framework.util.AppConfig;
import com.alrobex.platform.util.BytesTool;
import com.drarolor.framework.util.DeviceInfoUtils;
import com.alrobex.platform.util.SoundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Splash screen. The first launch of each version code goes to WelcomeActivity. Later launches run
 * initialisation on a worker thread and open UI2Activity no sooner than mShowLoadingTimer ms after
 * the work began, or at once when the work fails.
 */
public class LauncherActivity extends Activity
{
	/**
	 * 启动页表示
	 */
	private static final String TAG = "LauncherActivity";
	/**
	 * 提示消息
	 */
	public static final int LOAD_FINISH = 1;
	public static final int LOAD_PROGRESS = 2;
	/**
	 * 软件首次启动获取sdcard保存启动图片的地址
	 */
	String sdPath = Environment.getExternalStorageDirectory() + "/";
	/**
	 * 加载启动背景图片的路径
	 */
	public static final String LAUNCHERBGMAP = "launcher_bg.jpg";
	/**
	 * Each array holds two alternative image URLs, and the saved "url" preference (0 or 1, or 2
	 * when none is chosen yet) selects between them in getHttpBitmap; the three arrays serve
	 * widths below 720, 720 to 1079, and 1080 and up.
	 */
	private static final String LOADINGBGURL[] ={
		"http://images.example/androidimage/home_image.jpg",
		"http://images.example/androidimage/home_image_1.jpg"
	};
	private static final String LOADINGBGURL720[] = {
		"http://images.example/androidimage/home_image_1280_1.jpg",
		"http://images.example/androidimage/home_image_1280.jpg"
	};
	private static final String LOADINGBGURL1080[] = {
		"http://images.example/androidimage/home_image_1920_1.jpg",
		"http://images.example/androidimage/home_image_1920.jpg"
	};

	/**
	 * 显示消息的handler
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs on the main thread, since the Handler is created with the activity's looper;
			// only LOAD_FINISH has a case, so any other code does nothing.
			switch (msg.what)
			{
			case LOAD_FINISH:
				Intent intent = new Intent(LauncherActivity.this, UI2Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing the splash keeps the back key from returning to it.
				LauncherActivity.this.finish();
				break;
			}
		};
	};

	/**
	 * 启动界面oncreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		SystemManagerStatic.mainContext = getApplicationContext();
		/**
		 * 判断是否是首次启动本应用，是则跳转欢迎页面
		 */
		int verCode = UpdateConfig.getVerCode(this);
		// The key includes the version code, so each new version shows the welcome screen once;
		// version 12, for example, checks "softopen_12".
		boolean hasOpened = SystemManagerStatic.getInstance().getSettingSharedPreferences().getBoolean("softopen_" + verCode, false);
		if (!hasOpened)
		{ // 第一次打开软件
			// Set before the welcome screen starts, so a later launch of the same version takes
			// the else branch.
			SystemManagerStatic.getInstance().getSettingSharedPreferences().edit().putBoolean("softopen_" + verCode, true).commit();
			// 不需要向主activity发消息，等到loadFinish的时候则启动主界面，否则跳转欢迎
			SystemManagerStatic.mNeedSendMsg2MainActivity = false;
			// 启动欢迎界面
			Intent gotoWelcome = new Intent(this, WelcomeActivity.class);
			gotoWelcome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gotoWelcome);
			finish();
		}
		else
		{
			// Tells the worker below to open the main screen when loading ends.
			SystemManagerStatic.mNeedSendMsg2MainActivity = true;
			/**
			 * 加载启动背景图片路径
			 */
			LinearLayout temp = (LinearLayout) findViewById(R.id.loading_layout);
			File f = new File(sdPath + LAUNCHERBGMAP);
			// The image is applied only when an earlier download left a non-empty file; otherwise
			// the layout's own background stays.
			if (f.exists() && f.length() > 0)
			{
				BitmapDrawable bbd = new BitmapDrawable(BitmapFactory.decodeFile(sdPath + LAUNCHERBGMAP));
				temp.setBackgroundDrawable(bbd);
			}
		}

		// The worker runs on both branches; on first launch it still initialises but sends no
		// message, because the flag is false.
		ThreadPoolFactory.getInstance().execute(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					long sy_timemilli = 0l;
					long startDate = System.currentTimeMillis();
					// Checked once here; without mounted storage no splash image download is
					// attempted.
					boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
					SystemManagerStatic.getInstance().initLoadSpeex();
					/** 启动加载语音 */
					SoundManager.getInstance(LauncherActivity.this);
					AppConfig.WAIT_SPEEX_BYTES = SystemManagerStatic.getInstance().decodeForSpeexPcm(BytesTool.readFileByte(LauncherActivity.this,"wait.spx"));
					AppConfig.NET_TIMEOUT_SPEEX_BYTES = SystemManagerStatic.getInstance().decodeForSpeexPcm(BytesTool.readFileByte(LauncherActivity.this, "net_timeout.spx"));
					/**
					 * 获取屏幕大小
					 */
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					AppConfig.heightPixels = dm.heightPixels;
					AppConfig.widthPixels = dm.widthPixels;
					SettingShareData shareData = SettingShareData.getInstance(LauncherActivity.this);
					
					// Width picks the URL set: 800 uses the 720 set, 1440 the 1080 set, and 480
					// the default set.
					if(AppConfig.widthPixels>=720 && AppConfig.widthPixels<1080){
						// The first time this width class is seen (stored value still the default
						// 2), "url" is reset to 2 so the next probe may choose either URL of the
						// new set.
						if(shareData.getKeyValueInt("url720", 2) == 2){
							shareData.setKeyValue("url720", 720);
							shareData.setKeyValue("url", 2);
						}
						if(sdCardExist) {
							getHttpBitmap(LAUNCHERBGMAP, LOADINGBGURL720);
						}
					}else if(AppConfig.widthPixels>=1080){
						if(shareData.getKeyValueInt("url1080", 2) == 2){
							shareData.setKeyValue("url1080", 1080);
							shareData.setKeyValue("url", 2);
						}
						if(sdCardExist) {
							getHttpBitmap(LAUNCHERBGMAP, LOADINGBGURL1080);
						}
					} else {
						if(sdCardExist) {
							getHttpBitmap(LAUNCHERBGMAP, LOADINGBGURL);
						}
					}
					
					// Scale factor of the real screen height against
					// AppConfig.defaultHeightPixels.
					AppConfig.galleryImageRate = AppConfig.heightPixels/AppConfig.defaultHeightPixels; // 图片缩放比率
					Log.d(TAG,"屏幕heightPixels=" + AppConfig.heightPixels+ " 屏幕widthPixels="+AppConfig.widthPixels+" 比率=" + AppConfig.galleryImageRate);
					/**
					 * 获取手机IMEI标志符
					 */
					DeviceInfoUtils device = DeviceInfoUtils.getInstance(LauncherActivity.this);
					Log.d(TAG, "手机IMEI=" + device.getDeviceId() + " 手机SIM卡串号="+ device.getSimSerialNumber());
					String phoneInfo = "Product: " + android.os.Build.PRODUCT;
					phoneInfo += ", CPU_ABI: " + android.os.Build.CPU_ABI;
					phoneInfo += ", TAGS: " + android.os.Build.TAGS;
					phoneInfo += ", VERSION_CODES.BASE: "+ Build.VERSION_CODES.BASE;
					phoneInfo += ", MODEL: " + Build.MODEL;
					phoneInfo += ", SDK: " + Build.VERSION.SDK;
					phoneInfo += ", VERSION.RELEASE: "+ Build.VERSION.RELEASE;
					phoneInfo += ", DEVICE: " + Build.DEVICE;
					phoneInfo += ", DISPLAY: " + Build.DISPLAY;
					phoneInfo += ", BRAND: " + Build.BRAND;
					phoneInfo += ", BOARD: " + Build.BOARD;
					phoneInfo += ", FINGERPRINT: "+ Build.FINGERPRINT;
					phoneInfo += ", ID: " + Build.ID;
					phoneInfo += ", MANUFACTURER: "+ Build.MANUFACTURER;
					phoneInfo += ", USER: " + Build.USER;
					Log.d(TAG, phoneInfo);
					Map<String,String> params = new HashMap<String,String>();
					params.put("IMEI", device.getDeviceId());
					params.put("phoneInfo", phoneInfo);
					// 初始化手机信息，保存服务器返回的初始化信息（失败时为 null）
					Map<String,Object> initData = new NetVoiceClient().initPhoneData(params);
					SystemManagerStatic.getInstance().setInitialize((InitializeInfo) initData.get("init_data"));
					if (SystemManagerStatic.mNeedSendMsg2MainActivity == true)
					{
						/**
						 * 将handler消息传递给主Ui2Activity
						 */
						sy_timemilli = System.currentTimeMillis() - startDate;
						Log.d(TAG, "init launch data use "+ sy_timemilli + " ms.");
						// Keeps the splash up for at least mShowLoadingTimer ms: were the timer
						// 3000 and the work 1200 ms, the message would be delayed 1800 ms, while
						// work longer than the timer sends it at once.
						if (sy_timemilli > SystemManagerStatic.mShowLoadingTimer)
						{
							handler.sendEmptyMessage(LOAD_FINISH);
						}
						else
						{
							handler.sendEmptyMessageDelayed(LOAD_FINISH, SystemManagerStatic.mShowLoadingTimer - sy_timemilli);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SystemManagerStatic.getInstance().sendToastTextSys(LauncherActivity.this, "系统发生异常:" + e.getMessage(), e);
					// The main screen still opens, as it does after the work finishes.
					if (SystemManagerStatic.mNeedSendMsg2MainActivity == true)
					{
						handler.sendEmptyMessage(LOAD_FINISH);
					}
				}

			}
		});
	}
	
	/**
	 * Picks which of the two URLs to fetch, using the saved "url" index.
	 */
	private void getHttpBitmap(String name, String[] URLLOCATION) {
		int index = SettingShareData.getInstance(LauncherActivity.this).getKeyValueInt("url", 2);
		int downIndex = -1;
		// Index 0 or 1 names the URL the cached image came from, and a download happens only when
		// that URL no longer answers 200, in which case the other one is tried. Index 2 means
		// there is no source yet, so the first URL answering 200 wins. With a saved 1 and URL 1
		// answering 200, downIndex stays -1 and nothing is downloaded.
		switch(index){
		case 0:
			downIndex = isUrlImage(URLLOCATION[index])==null? 1 : -1;
			break;
		case 1:
			downIndex = isUrlImage(URLLOCATION[index])==null? 0 : -1;
			break;
		case 2:
			if(isUrlImage(URLLOCATION[0]) != null) {
				downIndex = 0;
			} else if(isUrlImage(URLLOCATION[1]) != null) {
				downIndex = 1;
			} else {
				downIndex = -1;
			}
				break;
			default:
				break;
		}
		if(downIndex != -1){
			// The chosen URL is requested once more here, and only a 200 response is passed on to
			// be saved.
			HttpResponse response = isUrlImage(URLLOCATION[downIndex]);
			if(response != null) {
				getUrlImage(response, name, downIndex);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, not only on first creation.
		AppService.startAppService(LauncherActivity.this);
	}

	/**
	 * Streams the body into a temporary file, then replaces the named file only when the byte
	 * count equals the reported Content-Length. On success it saves the index, so later launches
	 * know which URL the image came from.
	 */
	private void getUrlImage(final HttpResponse response, final String name, final int down) {
		ThreadPoolFactory.getInstance().execute(new Runnable()
		{

			@Override
			public void run()
			{
				InputStream is = null;
				FileOutputStream fos = null;
				File file = null;
				File logintemp = null;
				try
				{
					is = response.getEntity().getContent();
					long length = response.getEntity().getContentLength();
					file = new File(sdPath + name);
					logintemp = new File(sdPath + "login_temp_alrobex.jgp");
					if(logintemp.exists()){
						logintemp.delete();
					}
					fos = new FileOutputStream(logintemp);
					byte[] buff = new byte[2048];
					int temp = 0;
					while((temp=is.read(buff))!=-1){
						fos.write(buff, 0, temp);
					}
					fos.flush();
					fos.close();
					is.close();
					// A short read leaves the old image in place, and when the server reports no
					// length (-1) the sizes never match, so the file is not replaced.
					if(logintemp.exists() && logintemp.length() == length){
						if(file.exists()) {
							file.delete();
						}
						logintemp.renameTo(file);
						if(logintemp.exists()) {
							logintemp.delete();
						}
						SettingShareData.getInstance(LauncherActivity.this).setKeyValue("url", down);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns the response only for HTTP 200; any other status or any exception yields null, which
	 * callers read as the image being unavailable.
	 */
	private HttpResponse isUrlImage(String request){
		try
		{
			HttpGet get = new HttpGet(request);
			DefaultHttpClient client = new DefaultHttpClient();
			// Timeouts are 3 s to connect and 5 s per read, so a slow network cannot hold the splash.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() == 200){
				return response;
			}
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 
		return null;
	}
	

}
