/*
 * Sends speech recognition, speech synthesis and question-answer requests over HTTP and returns
 * each outcome as a map. Each public method builds its request from the device id, the app version
 * and shared static fields of SystemManagerStatic. When the initialize info's mode reports test,
 * the path gets a test prefix and a mode parameter. Synthesis and question answering always put a
 * "success" flag in the map, plus error keys on failure. Every method records its elapsed time
 * into the ModeInfo, and some methods consume static request fields by setting them to null after
 * use.
 */
package com.alrobex.platform.network;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.initialize.ModeInfo;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.data.voice.WordAnswer;
import com.drarolor.framework.util.DeviceInfoUtils;
import com.alrobex.platform.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *  类描述：类实现发送网络语音信息
 *
 */
public class GeneralNetVoiceClient extends AbstractNetVoieClient {
	
	private static final String TAG="GeneralNetVoiceClient";
	//主页的Context对象
	private Context mMainContext;
	/**
	 * Put in front of an endpoint path in test mode, so "recog" becomes "netspeedtest/recog".
	 */
	private static final String prefix="netspeedtest/";
	/**
	 * The context is used only by getWordAnswerInfo to check the GPS provider; if it is null, GPS
	 * commands return no WordAnswer.
	 */
	public GeneralNetVoiceClient(Context mainContext) {
		mMainContext=mainContext;
	}
	/**
	 *  语音识别
	 *   voice_bytes  --语音数据
	 */
	public Map<String, Object> sendVoiceData(byte[] voice_bytes)throws Exception{
		// Start time for the finally block, which records recognition time even when sending
		// throws.
		long beginDate = System.currentTimeMillis();
		try {
			String prefixPath = "recog";
			InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
			if(ii!=null&&ii.getDtm()!=null&&ii.getDtm().isTest())
				prefixPath = prefix + prefixPath;
			// The path is relative with no server root, and sendVoiceData1 receives it that way;
			// with test mode off it reads "recog?platform=android&userId=" followed by the device
			// id.
			String urlRootPath=prefixPath+"?platform=android&userId="+DeviceInfoUtils.getInstance().getDeviceId();
			if(ii!=null&&ii.getDtm()!=null&&ii.getDtm().isTest())
				urlRootPath+="&mode="+ii.getDtm().getType();
			// 附加识别参数：本次参数、静态参数或设置中的识别引擎
			if(SystemManagerStatic.staticRecordParam!=null&&SystemManagerStatic.staticRecordParam.length()>0){
				// When both are set, the per-call recordParam wins over staticRecordParam.
				if(SystemManagerStatic.recordParam!=null&&SystemManagerStatic.recordParam.length()>0)
					urlRootPath+="&params="+SystemManagerStatic.recordParam;
				else
					urlRootPath+="&params="+SystemManagerStatic.staticRecordParam;
			}else if(SystemManagerStatic.recordParam!=null&&!"".equals(SystemManagerStatic.recordParam)){
				// With no static parameter, a stored engine of "mango" replaces the per-call
				// parameter.
				String recog_engine=SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("recog_engine", "");
				if("mango".equals(recog_engine))
					urlRootPath+="&params="+recog_engine;
				else
					urlRootPath+="&params="+SystemManagerStatic.recordParam;
			}else{
				// Only the three listed engine names are sent; any other stored setting adds no
				// params.
				String recog_engine=SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("recog_engine", "");
				if("zrec".equals(recog_engine)||"irec".equals(recog_engine)||"mango".equals(recog_engine))
					urlRootPath+="&params="+recog_engine;
			}
			// Cleared before sending, so a per-call parameter applies to one recognition only,
			// even if the send then fails.
			SystemManagerStatic.recordParam=null;
			return sendVoiceData1(voice_bytes, urlRootPath);
		} finally{
			// Runs after a return or an exception; timing is skipped when the initialize info or
			// its mode is missing.
			InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
			if(ii!=null){
				ModeInfo mi = ii.getDtm();
				if(mi!=null){
					mi.setAsrTime(System.currentTimeMillis() - beginDate);
					Log.d(TAG, "语音识别时间:" + mi.getAsrTime());
				}
			}
		}
	}
	/**
	 *  合成语音
	 *   word  --要合成语音的数据
	 */
	public Map<String, Object> sendWordForVoice(String word){
		long beginDate = System.currentTimeMillis();
		try {
			boolean flag=false;
			Map<String, Object> data = new HashMap<String, Object>();
			HttpURLConnection httpConn =null;
			try {
				String prefixPath = "synth";
				String urlRootPath="";
				InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
				if(ii!=null&&ii.getDtm()!=null&&ii.getDtm().isTest())
					prefixPath = prefix + prefixPath;
				// Unlike recognition, this is a full URL built on the VOICE_HTTP server root.
				urlRootPath=SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.VOICE_HTTP)+"/"+prefixPath+"?platform=android&userId="+DeviceInfoUtils.getInstance().getDeviceId()+"&ver="+UpdateConfig.getVerCode(SystemManagerStatic.mainContext);
				if(ii!=null&&ii.getDtm()!=null&&ii.getDtm().isTest())
					urlRootPath+="&mode="+ii.getDtm().getType();
				URL url = new URL(urlRootPath);
				httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				httpConn.setRequestMethod("POST");
				httpConn.setConnectTimeout(5000);
				httpConn.setReadTimeout(15000);
				// Content-Length is the GBK byte count, not the character count; two Chinese
				// characters give 4 bytes.
				byte[] requestStringBytes = word.getBytes("GBK");
				httpConn.setRequestProperty("Content-Length", requestStringBytes.length + "");
				httpConn.setRequestProperty("Content-Type", "text/plain");
				httpConn.setRequestProperty("Connection", "Keep-Alive");
				// These headers ask for 16 kHz L16 audio with speex encoding, in the voice stored
				// under "voice_library" (default "female").
				httpConn.setRequestProperty("X-AUF","audio/L16;rate=16000");
				httpConn.setRequestProperty("X-AUT", SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("voice_library", "female"));
				Log.e("声音", SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("voice_library", "female"));
				httpConn.setRequestProperty("X-AUE","speex");
				String auth = "";
				// The signature is for the "synth" action; if none is produced, X-Auth is sent as
				// an empty string.
				SignatureData sd = getSHA1Encode("synth");
				if(sd!=null){
					auth += "app_key=\"YOUR_APP_KEY\"";
					auth += ",nonce=\"" + sd.getNonce() + "\"";
					auth += ",signature=\"" + sd.getSignature() + "\"";
				}
				httpConn.setRequestProperty("X-Auth", auth);
				// The body must be written and closed before getResponseCode sends the request and
				// reads the reply.
				OutputStream outputStream = httpConn.getOutputStream();
				outputStream.write(requestStringBytes);  
				outputStream.close();
				int response = httpConn.getResponseCode();     
				if(HttpURLConnection.HTTP_OK == response){   
					// The whole reply is read into memory in 1024-byte chunks and stored raw under
					// "voice".
					BufferedInputStream bis = new BufferedInputStream(httpConn.getInputStream());    
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);   
					byte[] bfs = new byte[1024]; 
					int s;     
					while((s=bis.read(bfs)) != -1){  
						bos.write(bfs, 0, s);     
					}      
					bis.close();
					data.put("voice", bos.toByteArray());
					flag=true;
				} else{
					flag=false;
					data.put("errMsg", "语音合成服务器异常,错误码:"+response);
					data.put("errExeCode", 0);
				}
			} catch (SocketTimeoutException e) {
				flag=false;
				data.put("errMsg", "网络连接超时，请稍后再试");
				data.put("errExeCode", 0);
				data.put("errCode", 1);
			} catch (Exception e) {
				flag=false;
				data.put("errMsg", "语音合成失败");
				data.put("errExeCode", 0);
			} finally{
				// "success" is set on every path, so callers can test it before reading "voice" or
				// "errMsg".
				data.put("success", flag);
			}
			return data;
		} finally {
			// Synthesis time is recorded the same way as recognition time, even if building the
			// map failed.
			InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
			if(ii!=null){
				ModeInfo mi = ii.getDtm();
				if(mi!=null){
					mi.setTtsTime(System.currentTimeMillis() - beginDate);
					Log.d(TAG, "语音合成时间:" + mi.getTtsTime());
				}
			}
		}
	}
	/**
	 *  根据词获取答案信息
	 *   word  --具体问题
	 */
	public Map<String, Object> getWordAnswerInfo(String word){
		long beginDate = System.currentTimeMillis();
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			HttpURLConnection httpConn =null;
			boolean flag=false;
			try {
				// After URL encoding the question is plain ASCII, so converting the body to GBK
				// leaves that part unchanged.
				String requestString="question="+URLEncoder.encode(word,"UTF-8")+"&platform=android&userId="+DeviceInfoUtils.getInstance().getDeviceId()+"&ver="+UpdateConfig.getVerCode(SystemManagerStatic.mainContext);
				// The state is sent once and then cleared, so it affects only this question.
				if(SystemManagerStatic.state!=null&&SystemManagerStatic.state.equals("")==false){
					requestString+="&state="+SystemManagerStatic.state;
					SystemManagerStatic.state=null;
				}
				if(SystemManagerStatic.musiconState)
					requestString+="&clientStatus=musicon";
				String prefixPath = "ask";
				InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
				// In test mode the mode goes into the form body, not the URL query as in the other
				// two methods.
				if(ii!=null&&ii.getDtm()!=null&&ii.getDtm().isTest()){
					prefixPath = prefix + prefixPath;
					requestString+="&mode="+ii.getDtm().getType();
				}
				// The URL holds only the BASE_HTTP root and the path; all parameters travel in the
				// POST body.
				URL url = new URL(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.BASE_HTTP)+"/"+prefixPath);
				httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				httpConn.setRequestMethod("POST");
				httpConn.setConnectTimeout(5000);
				httpConn.setReadTimeout(15000);
				byte[] requestStringBytes = requestString.getBytes("GBK");
				httpConn.setRequestProperty("Content-Length", requestStringBytes.length + "");
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.setRequestProperty("Connection", "Keep-Alive");
				String auth = "";
				SignatureData sd = getSHA1Encode("ask");
				if(sd!=null){
					auth += "app_key=\"YOUR_APP_KEY\"";
					auth += ",nonce=\"" + sd.getNonce() + "\"";
					auth += ",signature=\"" + sd.getSignature() + "\"";
				}
				httpConn.setRequestProperty("X-Auth", auth);
				OutputStream outputStream = httpConn.getOutputStream();
				outputStream.write(requestStringBytes);  
				outputStream.close();
				int response = httpConn.getResponseCode();     
				if(HttpURLConnection.HTTP_OK == response){   
					// The XML reply is parsed into a WordAnswer, and success is set before the GPS
					// checks.
					WordAnswer wa = XmlUtils.parserWordAnswerXml(httpConn.getInputStream());
					flag=true;
					// For the two GPS commands the server's answer text is replaced with the local
					// GPS provider status; for example, "打开GPS" with GPS off tells the user to
					// enable it in system settings.
					if("打开GPS".equals(word)){
						// Without a context no WordAnswer is stored, yet success stays true.
						if(mMainContext!=null){
							LocationManager locationManager = (LocationManager) mMainContext.getSystemService(Context.LOCATION_SERVICE);
							if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								wa.setContent("请在系统设置中打开GPS");
								data.put("WordAnswer", wa);
							}else{
								wa.setContent("GPS处于已开启状态");
								data.put("WordAnswer", wa);
							}
						}
					}else if("关闭GPS".equals(word)){
						if(mMainContext!=null){
							LocationManager locationManager = (LocationManager) mMainContext.getSystemService(Context.LOCATION_SERVICE);
							if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								wa.setContent("请在系统设置中关闭GPS");
								data.put("WordAnswer", wa);
							}else{
								wa.setContent("GPS处于未开启状态");
								data.put("WordAnswer", wa);
							}
						}
					}else{
						data.put("WordAnswer", wa);
					}
				} else{      
					flag=false;
					data.put("errMsg", "问答服务器异常,错误码:"+response);
					data.put("errExeCode", 0);
				}
			} catch (SocketTimeoutException e) {
				// Same error keys as synthesis, so callers can treat both maps the same way.
				flag=false;
				data.put("errMsg", "网络连接超时，请稍后再试");
				data.put("errExeCode", 0);
				data.put("errCode", 1);
			} catch (Exception e) {
				flag=false;
				data.put("errMsg", "小i智能回答失败");
				data.put("errExeCode", 0);
			}finally{
				data.put("success", flag);
			}
			return data;
		} finally{
			// Records question-answer time after every attempt, successful or not.
			InitializeInfo ii = SystemManagerStatic.getInstance().getInitialize();
			if(ii!=null){
				ModeInfo mi = ii.getDtm();
				if(mi!=null){
					mi.setAskTime(System.currentTimeMillis() - beginDate);
					Log.d(TAG, "语义分析时间:" + mi.getAskTime());
				}
			}
		}
	}
}
