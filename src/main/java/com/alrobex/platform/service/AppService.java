/*
 * A started service that, on creation, registers a call-state listener, publishes itself as
 * SystemManagerStatic.mainContext, clears the notification with
 * SystemManagerStatic.NOTIFICATION_ID and starts a background loop over the default shared
 * preferences. Other code asks for speech by storing a non-empty "note" and setting "state" to
 * true. The loop then deletes both keys and, if a network connection is up, turns the text into
 * bytes through vda and plays them with notification and ring volumes silenced. startAppService
 * starts the service only when it is not found among the running services.
 */
package com.alrobex.platform.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.valnovia.android.util.ThreadPoolFactory;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.service.listener.PhoneCallListener;
import com.drarolor.framework.util.DeviceInfoUtils;
import com.alrobex.platform.voice.player.VoiceDataAcceptHandle;
import com.alrobex.platform.voice.player.VoicePlayer;

import java.util.List;

public class AppService extends Service  {

	  // 电话管理器 
	    private TelephonyManager telephonyMgr = null;
	    private PhoneCallListener callListener = null;
	    // Set at destroy; the polling thread of this instance then ends.
	    private volatile boolean destroyed = false;
	    /**
	     * Assigned in onCreate before the polling task is submitted, so the task reads an
	     * initialized value.
	     */
	    SharedPreferences spf=null;
	    VoiceDataAcceptHandle vda=new VoiceDataAcceptHandle();
		VoicePlayer vp=null;
	    

	    @Override
	    public void onCreate() {
	        super.onCreate();

	        // 采用电话监听器监听
	        telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	        // The listener stays registered until onDestroy.
	        callListener = new PhoneCallListener();
	        telephonyMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

	        // 增加手机运行信息空集
	        DeviceInfoUtils.getInstance(this);
	        
	    

	        
	        // Set before the polling task starts, so SystemManagerStatic can hand out this service
	        // as a Context while the loop runs.
	        SystemManagerStatic.mainContext = this;
	        
	        //用来读取数据，当有数据的时候说出来
			spf = PreferenceManager.getDefaultSharedPreferences(this);
			
			
			vp=new VoicePlayer(this, null);
			ThreadPoolFactory.getInstance().execute(new Runnable() {
				public void run() {
					 try {
						// Polls the preferences once a second until the service is destroyed or the
						// thread is interrupted.
						while(!destroyed){
						// Both keys are needed: "note" present and non-empty, and "state" true.
						// For example note="hi" with state=false is left untouched and checked
						// again each second until state becomes true.
						if(spf.contains("note")){//检查有没有说过话
							boolean state=  spf.getBoolean("state", false);
							String wtext= spf.getString("note",  null);
							if(wtext!=null&&wtext.length()>0&&state){
								// Both keys are removed before the network check and playback, so
								// a note is handled at most once. With no network it is dropped,
								// not retried. The two commits write synchronously, one after the
								// other.
								SharedPreferences.Editor editor = spf.edit().remove("state");
								SharedPreferences.Editor editor2 = spf.edit().remove("note");
								
								editor.commit();//清空数据
								editor2.commit();
								

								if (!isNetworkAvailable(AppService.this)) {
									Log.i("网络","你木有网络了好嘛");
								} else {
								
									AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
									// 获取当前音量  
									int mDestVolume = audioManager  
											.getStreamVolume(AudioManager.STREAM_NOTIFICATION);  
									// The current levels are read before muting so the finally
									// block can put them back.
									int mRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
									// 设置音量为0  
									audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,0);  
									// Notification and ring streams are muted while the note plays
									// and restored afterwards, also when speaking it fails.
									audioManager.setStreamVolume(AudioManager.STREAM_RING,0, 0);  
									try {
										// Only RuntimeException is caught, so a failure in
										// loading, converting or playing is logged and the loop
										// goes on to its next poll.
										SystemManagerStatic.getInstance().initLoadSpeex();
										byte[] data= vda.putWordData(wtext);
										vp.playerPcmData(data);
									} catch (RuntimeException e) {
										e.printStackTrace();
									} finally {
										// 播放结束 恢复声音
										audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,mDestVolume, 0);  
										audioManager.setStreamVolume(AudioManager.STREAM_RING,mRingVolume, 0);  
									}
	 
								}
							}
							
						}
						
							// The sleep runs on every pass, spoken or not. An interrupt during it
							// jumps to the catch below and ends the loop permanently.
							Thread.sleep(1000);	
					}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	
					
				}
			});


			
			 NotificationManager man       = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			 man.cancel(SystemManagerStatic.NOTIFICATION_ID);

			
			
	    }

	    @Override
	    public void onDestroy() {
	        // Set first so the polling thread stops at its next check; a note already playing
	        // still finishes.
	        destroyed = true;
	        // LISTEN_NONE with the same listener instance undoes the registration made in
	        // onCreate.
	        telephonyMgr.listen(callListener, PhoneStateListener.LISTEN_NONE);
	        super.onDestroy();
	        Toast.makeText(this, "Alrobex Service Destroyed!", Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	        Toast.makeText(this, "Alrobex Service Bound!", Toast.LENGTH_LONG).show();
	        // Binding clients get no IBinder; the service is driven by startService and the shared
	        // preferences.
	        return null;
	    }

	    /**
	     * 启动服务
	     */
	    public static void startAppService(Context context) {
	        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the first 30 running services are examined. If this one lies beyond them, it is
	        // taken as stopped and startService is called again, which for a running service
	        // delivers another start command without a second onCreate.
	        List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(30);

	        // The match is on this fully qualified class-name string, so the literal must change
	        // with any rename or move of the class.
	        boolean isServiceStarted = AppServiceIsStart(mServiceList, "com.alrobex.platform.service.AppService");

	        if(!isServiceStarted)
	        {
	            Intent serviceIntent = new Intent(context, AppService.class);
	            context.startService(serviceIntent);
	        }
	    }

	    /**
	     * 判读服务是否启动
	     */
	    private static boolean AppServiceIsStart(
	            List<ActivityManager.RunningServiceInfo> mServiceList,
	            String service) {
	        boolean isStart = false;
	        // Linear scan stopping at the first match; an empty list yields false.
	        for (int i = 0; i < mServiceList.size(); i++) {
	            if (service
	                    .equals(mServiceList.get(i).service.getClassName()) == true) {
	                isStart = true;
	                break;
	            }
	        }

	        return isStart;
	    }
	    /**
		 * 是否有网络
		 */
		private boolean isNetworkAvailable(Context context) {
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return false;
		}

}
