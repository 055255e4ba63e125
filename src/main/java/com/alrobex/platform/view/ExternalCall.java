/*
 * Turns a command name plus a list of string arguments into a device or app action: dialling,
 * texting, e-mail, contacts, calendar, reminders, Wi-Fi, volume, the built-in browser and map,
 * other apps and stored settings. parseCallCommand picks one branch by exact name match and hands
 * off to the helper methods below, to the AlrobexHelper singleton, or to startActivity on the held
 * activity. Some branches take their text from static fields of plugin views instead of from the
 * arguments. After any command, known or not, the microphone state is set back to idle on the
 * helper's handler.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.valnovia.android.util.ThreadPoolFactory;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.AlrobexHelper;
import com.alrobex.platform.UI2Activity;
import com.alrobex.platform.db.SqliteDBConnect;
import com.alrobex.platform.express.ExpressActivity;
import com.alrobex.platform.service.ReminderReceiver;
import com.alrobex.platform.util.StringTool;
import com.alrobex.platform.util.WifiControlManager;
import com.alrobex.platform.util.XmlUtils;
import com.alrobex.platform.view.calendar.DateWidget;
import com.alrobex.platform.view.plugin.EditorView;
import com.alrobex.platform.view.plugin.RemindPluginView;
import com.alrobex.platform.view.plugin.SMSPluginView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 外部调用工具类
 *
 */
public class ExternalCall {
	public static final String TAG = "ExternalCall";
	/**
	 * Activity that starts each intent and supplies system services; callRingtonePicker needs it
	 * to be an Activity so it can use startActivityForResult.
	 */
	private Activity context = null; 
	
	
	public ExternalCall(Activity context){
		this.context=context;
	}  
 
	/**
	 * 解析处理调用命令
	 * @param strCallCmd 需要解析的第三方调用接口名称
	 * @param args 需要解析的第三方调用接口的参数
	 */
	public void parseCallCommand(String strCallCmd, List<String> args) {
		if ("sms".equals(strCallCmd)) {
			String strNum = "";
			String strContent = "";
			// One argument is the number only; two are the number and the body, where the body
			// "sendsms" is replaced by SMSPluginView.mSMSContent. Null or any other size leaves
			// both empty. For example, ["1234","hi"] sends at once, while ["1234"] only opens the
			// compose screen addressed to 1234.
			if (args != null) {
				if (args.size() == 1) {
					strNum = args.get(0).trim();
				} else if (args.size() == 2) {
					strNum = args.get(0).trim();
					strContent = args.get(1).trim();
					if(strContent.equals("sendsms")){
						strContent = SMSPluginView.mSMSContent;
					}
				}
			}
			sendSMS(strNum, strContent);
			
		} else if ("phone".equals(strCallCmd)) {
			if (args != null && args.size() > 0) {
				String strPhoneNum = args.get(0);
				makeTelephoneCall(strPhoneNum);
			}
			
		} else if ("calendar".equals(strCallCmd)) {
			Intent intent = new Intent(context, DateWidget.class);
			if(context!=null) context.startActivity(intent);
			
		} else if ("email".equals(strCallCmd)) {
			String strTo="";
			String strTitle="";
			String strContent="";
			// The e-mail command reads no arguments, so recipient, subject and body are all empty
			// and the user fills them in after choosing a mail app.
			sendEmail(strTo, strTitle, strContent);
			
		}	else if ("seeremind".equals(strCallCmd)) {
			System.out.println("seeremind");
			context.startActivity(new Intent(context, RemindActivity.class));
			
		}	else if ("addrbook".equals(strCallCmd)) {
			System.out.println("contacts");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			if(context!=null) context.startActivity(intent);
		
		}	else if ("sendback".equals(strCallCmd)) {
			//再次发送客户端用户的消息给小i服务器端
			if (args != null && args.size() >= 1) {
				if (args.get(0) != null && args.get(0).length() > 0) {
					ThreadPoolFactory.getInstance()
						.execute(new Runnable(){
							public void run() {
								try {
									// The question is resent on a pool thread, not the caller's
									// thread, and the helper's text-input-mode flag is passed
									// along as the TTS flag.
									boolean isNeedTTS = 
										AlrobexHelper.getHelperInstance().isTextInputMode();
									String question = XmlUtils.replaceContent(args.get(0));
									AlrobexHelper.getHelperInstance()
										.sendQuestionByText(question, isNeedTTS, false);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						});
				}
			}
		}
		else if("share".equals(strCallCmd)){
			AlrobexHelper.getHelperInstance().getListAdapter().shareToWeibo();
		}
		else if("browser".equals(strCallCmd)){
			if (args != null && args.size() > 0) {
				try {
					final String url = args.get(0);
					// The launch is posted to the helper's handler, so the null and blank checks
					// on the url run there, when the runnable runs, not at this point.
					AlrobexHelper.getHelperInstance()
						.getHandler().post(new Runnable(){
							public void run() {
								if (context != null) {
									if (url != null) {
										if (url.trim().length() > 0) {
											Intent openWeb = 
												new Intent(context,
													MyBrowserActivity.class);
											openWeb.putExtra("URL", url);
											context.startActivity(openWeb);
										}
									}
								}
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		}	else if ("wifion".equals(strCallCmd)) {
			// Each Wi-Fi command builds a new WifiControlManager over the held activity.
			WifiControlManager wifiControl = new WifiControlManager(context);
			wifiControl.OpenWifi();
			
		}	else if ("wifioff".equals(strCallCmd)) {
			WifiControlManager wifiControl = new WifiControlManager(context);
			wifiControl.CloseWifi();
		}else if("settings".equals(strCallCmd)){
			AlrobexHelper.getHelperInstance().openOptionsMenu();
		}else if("volumnup".equals(strCallCmd)){
			AlrobexHelper.getHelperInstance().addVolume();
		}else if("volumndown".equals(strCallCmd)){
			AlrobexHelper.getHelperInstance().cutVolume();
		}else if("help".equals(strCallCmd)){
			AlrobexHelper.getHelperInstance().openHelp();
		}else if ("thirdapp".equals(strCallCmd)) {
			if (args != null && args.size() > 0) {
				String strClassName = "";
				// The first argument is the package name and the optional second is a class name;
				// with no arguments a toast is shown instead.
				if (args.size() > 1) {
					strClassName = args.get(1);
				}
				try {
					callThirdApp(args.get(0), strClassName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				AlrobexHelper.getHelperInstance().showToastText("服务器暂不支持开启此应用");
			}
		}else if ("setprop".equals(strCallCmd)) {
			if (args != null) {
				if (args.size() >= 2) {
					// The first argument is the key and the second the value. A third argument
					// "editor" replaces the value with EditorView.mEditorText. Fewer than two
					// arguments store nothing. For example, ["coordinate","0.5,1.25"] writes the
					// location that callNaviMap and MapViewActivity read.
					String value = args.get(1); //直接获取结果
					if ( args.size() >= 3 && args.get(2).equals("editor") ){
						value = EditorView.mEditorText; //从编辑器插件获取输入值, 慎用！
					}
					callStoreKeyValue(args.get(0), value); //key, value
				}
			}
			
		}else if ("gps".equals(strCallCmd)) {
			try {
				callNaviMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}		else if ("remind".equals(strCallCmd)) {
			if (args != null && args.size() > 0) {
				try {
					Date remindDate=null;
				// Kind "1" means the second argument is an absolute time, normalised by
				// StringTool.getFormatDateString and then parsed with sdf2.
				if("1".equals(args.get(0))){//绝对提醒，第二个参数时间
					remindDate = StringTool.sdf2.parse(StringTool.getFormatDateString(args.get(1)));
				}else if("2".equals(args.get(0))){//相对提醒，第二个参数相对时间，单位 秒
					// Kind "2" means the second argument is seconds from now. The current time is
					// cut to whole seconds first. At 1000000500 ms with "60": 1000000 + 60 =
					// 1000060 s, so the alarm is set for 1000060000 ms and the 500 ms are dropped.
					// Text that is not a number throws, and the catch below swallows it, so
					// nothing is scheduled.
					long remindTimeSecond = System.currentTimeMillis()/1000 +Long.parseLong(args.get(1));
					remindDate = new Date(remindTimeSecond*1000); 
				}
				// The reminder text comes from RemindPluginView.mRemindContent, not from the
				// arguments, and goes into both the broadcast extra and the row's alarmType
				// column.
				String strContent = RemindPluginView.mRemindContent;
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, ReminderReceiver.class);
				intent.putExtra("datetime", remindDate.getTime());
				intent.putExtra("alermType", strContent);

				SQLiteDatabase sd = new SqliteDBConnect(context).getReadableDatabase();
				ContentValues cv = new ContentValues();

				cv.put("alermName", "提醒");
				cv.put("alermTime", remindDate.getTime());
				cv.put("alarmState", 1);
				cv.put("alarmType", strContent);
				cv.put("alermContent", "提醒会在:" + StringTool.sdf.format(remindDate) + "响起");

				// The new row id becomes the PendingIntent request code, so each reminder gets its
				// own broadcast. FLAG_CANCEL_CURRENT replaces any pending intent already under
				// that code, and RTC_WAKEUP wakes the device at remindDate.
				long alarmId = sd.insert("alerm", null, cv);
				sd.close();
				PendingIntent pi = PendingIntent.getBroadcast(context, (int)alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP, remindDate.getTime(), pi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

		} else if ("kdcx".equals(strCallCmd)) {
			// 跳转到快递查询界面
			Intent intent  = new Intent(context,ExpressActivity.class);
			// Both parcel-lookup commands open ExpressActivity with the raw argument list plus a
			// type extra naming the command. The cast succeeds only when args is an ArrayList or
			// null.
			intent.putExtra("type", "kdcx");
			intent.putStringArrayListExtra("data", (ArrayList<String>) args);
			context.startActivity(intent); 
		}
		else if ("express".equals(strCallCmd)) {
			// 跳转到快递查询界面
			 
			Intent intent  = new Intent(context,ExpressActivity.class);
			intent.putExtra("type", "express");
			intent.putStringArrayListExtra("data", (ArrayList<String>) args);
			context.startActivity(intent); 
		}
		// Runs after every command, including unknown ones. Because it is posted, it is queued
		// behind anything already posted to that handler, but it does not wait for the pool thread
		// used by sendback.
		AlrobexHelper.getHelperInstance().getHandler().post(new Runnable(){
			public void run() {
				AlrobexHelper.getHelperInstance().setMicphoneState(UI2Activity.IDLE);
			}
		});
	}

	/**
	 * 手机拔打电话 
	 * @param phoneNum 电话号码
	 */
	public void makeTelephoneCall(String phoneNum) {
		try {
			Intent intent;
			// Numbers longer than three characters are called directly with ACTION_CALL. A null
			// number, or one of up to three characters, only opens the dialer, with no number
			// filled in. For example, "1234" calls and "123" only opens the dialer.
			if(phoneNum!=null&&phoneNum.length()!=0&&phoneNum.length()>3){
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
			}else{
				intent = new Intent(Intent.ACTION_DIAL);
			}
			if(context!=null)context.startActivity(intent);
		} catch (Exception e) {
			// Failures are printed and shown as a toast through SystemManagerStatic, and the
			// method then returns normally.
			e.printStackTrace();
			SystemManagerStatic.getInstance()
				.sendToastTextSys(
					context, "系统发生异常:" + e.getMessage(), e);
		}
	}

	/**
	 * 发手机短信
	 * @param phoneNum 电话号码
	 * @param message 短信内容
	 */
	public void sendSMS(String phoneNum,String message) {
		try {
			// If either the number or the body is empty, the messaging app opens with both filled
			// in and nothing is sent from here. Otherwise the text is sent without any screen.
			if (phoneNum.length() == 0 || message.length() == 0) {
				Uri smsToUri = Uri.parse("smsto:"+phoneNum);
				Intent mIntent = new Intent(
						Intent.ACTION_SENDTO, smsToUri);

				mIntent.putExtra("sms_body", message);
				if(context!=null)context.startActivity(mIntent);
			} else {
				// One broadcast PendingIntent with action "sms_send_action", made from the main
				// context, serves as the sent callback for every part.
				PendingIntent pi = 
					PendingIntent.getBroadcast(SystemManagerStatic.mainContext, 0,
						new Intent("sms_send_action"), 0);
				SmsManager sms = SmsManager.getDefault();
				// Texts of 70 or more characters are split by divideMessage and sent as multipart,
				// with the same intent repeated once per part so both lists have the same length.
				// Shorter texts go out as a single message.
				if (message.length() >= 70) { 
					ArrayList<String> msg  = sms.divideMessage(message);
					ArrayList<PendingIntent> api = new ArrayList<PendingIntent>();
					for(int i = 0; i < msg.size(); i++){
						api.add(pi);
					}
					sms.sendMultipartTextMessage(phoneNum, null, msg, api, null);
				} else {
					sms.sendTextMessage(phoneNum, null, message, pi, null);
				}
				// The sent text is also written into the system SMS provider with type 2 (sent)
				// and read set to 0, so it shows up in the messaging history.
				ContentValues values = new ContentValues();               
				values.put("date", System.currentTimeMillis());
			    values.put("read", 0);
			    values.put("type", 2);
			    values.put("address", phoneNum);
			    values.put("body", message);
			    SystemManagerStatic.mainContext.getContentResolver().
			    		insert(Uri.parse("content://sms"), values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SystemManagerStatic.getInstance()
				.sendToastTextSys(context, "系统发生异常:" + e.getMessage(), e);
		} 
	}
	  
	/**
	 * 发邮件
	 * @param email 邮箱地址
	 * @param title 邮件标题
	 * @param content 邮件内容
	 */
	public void sendEmail(String email,String title,String content){
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			    emailIntent.setType("plain/text"); 
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
			    	new String[] { email }); 
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title); 
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content); 
				if(context!=null)context.startActivity(Intent.createChooser(
					emailIntent, "Sending mail..."));
		} catch (Exception e) {
			e.printStackTrace();
			SystemManagerStatic.getInstance()
				.sendToastTextSys(context, "系统发生异常:" + e.getMessage(), e);
		} 
	}
	  
	  /**
	   * 打开摄像头组件
	   * @throws Exception
	   */
	public void callCamera() throws Exception{
			Intent intent = new Intent();
			intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			if(context!=null)context.startActivity(intent);
	}
	
	/**
	 * 打开媒体播放器
	 * @param uri 路径
	 * @throws Exception
	 */
	public void callPlay(Uri uri) throws Exception {
			
			Intent  it = new  Intent(Intent.ACTION_VIEW);
			// The URI is always tagged audio/mp3, so the player is chosen by that type whatever
			// the content really is.
			it.setDataAndType(uri, "audio/mp3");
			if(context!=null)context.startActivity(it);
	}
	
	/**
	 * 打开内置浏览器
	 * @param url url地址
	 * @throws Exception
	 */
	public void callBrowser(final String url) throws Exception {
		// Posted to the helper's handler; a null context or a null or blank url does nothing, with
		// no message.
		AlrobexHelper.getHelperInstance()
			.getHandler().post(new Runnable(){
				public void run() {
					if (context != null) {
						if (url != null) {
							if (url.trim().length() > 0) {
								Intent openWeb = 
									new Intent(context, MyBrowserActivity.class);
								openWeb.putExtra("URL", url);
								context.startActivity(openWeb);
							}
						}
					}
				}
			});
	}
	
	/**
	 * 打开内置地图
	 * @throws Exception
	 */
	public void callNaviMap() throws Exception {
		// The map opens only if a value is stored under "coordinate" in the "coordinate"
		// preferences, which is the same value MapViewActivity needs to show anything. Otherwise a
		// toast suggests turning on the network or GPS.
		if (context != null) {
			SharedPreferences shareLoc =  
				SystemManagerStatic.getInstance()
					.getSharedPreferencesByKeyData("coordinate");
			String strLoc = shareLoc.getString("coordinate", "");
			if (strLoc.length() > 0) {
				Intent openNaviMap = new Intent(context,MapViewActivity.class);
				context.startActivity(openNaviMap);
			} else {
				Toast.makeText(context, "抱歉,没有获取到您的位置,建议您" +
						"打开网络或者GPS获取您的定位", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 打开第三方手机应用程序
	 * @param packageName 应用包名
	 * @param launcherClassName 启动类名
	 * @throws Exception
	 */
	public void callThirdApp(String packageName,String launcherClassName) throws Exception {
		String errorMsg = "你没有安装此应用或者启动失败";
		try {
			PackageManager pckMan = context.getPackageManager();         
			// getLaunchIntentForPackage gives null when the package is not installed or has no
			// launcher entry, and that leads to the toast below.
			Intent startIntent = pckMan.getLaunchIntentForPackage(packageName);
			if (startIntent != null) {
				Log.d(TAG, ">>>>>>>>>>>启动应用:"
						+ "PACKAGE_NAME:" + packageName
						+ ",LAUNCH_ACTIVITY:" + startIntent.getAction());
				// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
			} else {
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			// Any exception shows the same message as a missing app.
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 将客户端需要存储的键值对存储到客户端配置文件中
	 * @param key
	 * @param value
	 */
	public void callStoreKeyValue(String key, String value){
		// The key chooses both the preference store, through SystemManagerStatic, and the entry
		// inside it. A null store means nothing is saved, and commit writes synchronously.
		SharedPreferences shared = 
			SystemManagerStatic.getInstance()
				.getSharedPreferencesByKeyData(key);
		if (shared != null) {
			SharedPreferences.Editor editShare = shared.edit();  
			editShare.putString(key, value);  
			editShare.commit();
		}
	}
	
	/**
	 * 显示铃声设置界面
	 */
	public void callRingtonePicker() {
		// The picker starts on the ringtone saved under REMIND_RING_URI, or on the default
		// ringtone when none is saved. The default choice is shown and the silent choice is
		// hidden.
		String mCustomRingtone = 
			PreferenceManager.getDefaultSharedPreferences(context)
				.getString("REMIND_RING_URI", null);
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "小i提醒铃声设置");
		Uri ringtoneUri;
		if (mCustomRingtone != null) {
			ringtoneUri = Uri.parse(mCustomRingtone);
		} else {
			ringtoneUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		} 
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, 
				ringtoneUri);
		
		// The chosen ringtone comes back to the activity's onActivityResult with request code 50.
		context.startActivityForResult(intent, 50);
	}
}
