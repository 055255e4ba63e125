/*
 * Sends voice and text requests to servers obtained from SystemManagerStatic over
 * HttpURLConnection, and turns each reply into a result map. Each request method opens one
 * connection, sets timeouts and headers, and writes a body where it has one. It reads the reply
 * only on HTTP 200. Each of these maps gets a "success" flag; failures add "errMsg" and
 * "errExeCode", and socket timeouts also add "errCode" 1. sendVoiceData reads and clears shared
 * SystemManagerStatic fields, so its URL depends on what callers set before each call.
 */
package com.alrobex.platform.network;

import android.util.Log;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.data.initialize.InitializeInfo;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.data.voice.WordAnswer;
import com.drarolor.framework.util.AppConfig;
import com.drarolor.framework.util.DeviceInfoUtils;
import com.alrobex.platform.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetVoiceClient {
	
	private static final String TAG="NetVoiceClient";

	/**
	 * 发送语音数据
	 * @param voice_bytes
	 * @return
	 */
	public Map<String,Object> sendVoiceData(byte[] voice_bytes) throws Exception{
		// The base path is relative; sendVoiceData1 prefixes it with the voice server address and
		// a slash.
		String urlRootPath="recog?platform=android&userId="+DeviceInfoUtils.getInstance().getDeviceId();		
		//优先判断静态识别参数
		if(SystemManagerStatic.staticRecordParam!=null && SystemManagerStatic.staticRecordParam.length()>0){
			//如果录音开始有带识别引擎
			if(SystemManagerStatic.recordParam!=null && SystemManagerStatic.recordParam.length()>0)
				urlRootPath=urlRootPath+"&params="+SystemManagerStatic.recordParam;
			else
				urlRootPath+="&params="+SystemManagerStatic.staticRecordParam;
		}
		else 
			if(SystemManagerStatic.recordParam!=null && !"".equals(SystemManagerStatic.recordParam)){
				// With only recordParam set, the stored recog_engine setting replaces it when that
				// setting equals "mango".
				String recog_engine=SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("recog_engine", "");
				if("mango".equals(recog_engine))
					urlRootPath=urlRootPath+"&params="+recog_engine;
				else
					urlRootPath+="&params="+SystemManagerStatic.recordParam; 		
			}
			else{
				// With neither parameter set, params is added only when the setting is one of the
				// three listed engine names; otherwise the URL carries no params.
				String recog_engine=SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("recog_engine", "");
				if("zrec".equals(recog_engine) || "irec".equals(recog_engine) || "mango".equals(recog_engine))
					urlRootPath=urlRootPath+"&params="+recog_engine;
			}
		// recordParam is cleared on both paths, so it applies to a single upload, and the next
		// call falls back to the static value or the setting.
		Map<String,Object> rc=null;
		if(SystemManagerStatic.staticRecordParam!=null && SystemManagerStatic.staticRecordParam.length()>0){
			SystemManagerStatic.recordParam=null;
			rc= sendVoiceData1(voice_bytes, urlRootPath);
		}
		else {
			SystemManagerStatic.recordParam=null;
			rc=sendVoiceData1(voice_bytes, urlRootPath);
		}
		return rc;
	}
	
	
	/**
	 * Posts the audio bytes unchanged as the request body to the voice server plus the given
	 * relative path, and returns the recognized text under "word". The reply is decoded as GBK and
	 * its lines are joined with no separator, so a multi-line reply loses its line breaks.
	 */
	Map<String,Object> sendVoiceData1(byte[]  voice_bytes,String urlRootPath) throws Exception{
		Log.i(TAG,"ASR[alrobex]");
		Map<String,Object> data=new HashMap<String,Object>();
		boolean success=false;
		try {
			URL url = new URL(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.VOICE_HTTP)+"/"+urlRootPath);	
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			//数据长度
			httpConn.setRequestProperty("Content-length", ""+  voice_bytes.length);
			//数据类型
			httpConn.setRequestProperty("Content-Type", "application/audio");
			//数据采样
			httpConn.setRequestProperty("X-AUF", "audio/L16;rate="+AppConfig.ASR_SEND_DATA_TYPE);
			//编码类型
			httpConn.setRequestProperty("X-AUE", "speex");
			//keep-alive
			httpConn.setRequestProperty("Connection", "Keep-Alive");  
			//连接超时
			httpConn.setConnectTimeout(5*1000);
			//读取超时
			httpConn.setReadTimeout(30*1000);

			String auth="";

			//设置用户认证信息
            httpConn.setRequestProperty("X-Auth",auth );
			
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(voice_bytes);
			outputStream.close();

			// getResponseCode completes the exchange; any status other than 200 is reported with
			// its code in errMsg, and no body is read.
			int responseCode = httpConn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				StringBuffer sb = new StringBuffer();  
				BufferedReader respnoseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"GBK")); 	
				String readLine=null;  
				while((readLine=respnoseReader.readLine())!=null){  
					sb.append(readLine);  
				}
				respnoseReader.close();
				success=true;
				data.put("word", sb.toString());
			}
			else{
				success=false;
				data.put("errMsg", "语音识别服务器异常,错误码:"+responseCode);
				data.put("errExeCode",0);
			}	
		} catch(SocketTimeoutException e){
			success=false;
			data.put("errMsg", "网络连接超时，请稍后再试");				
			data.put("errExeCode",0);	
			data.put("errCode",1);
		}catch (Exception e) {
			success=false;
			data.put("errMsg","语音识别失败 !");
			data.put("errExeCode",0);
		}finally{
			// finally runs after every branch, so success is always in the map, and the method
			// returns normally when any Exception occurs.
			data.put("success", success);
		}	
		return data;
	}
	
	/**
	 * 根据文字进行语音合成
	 * @param word
	 * @return
	 */
	public Map<String,Object> sendWordForVoice(String word) throws Exception{
		// Synthesizes speech: posts the text as GBK bytes to the voice server's synth path and
		// returns the audio bytes under "voice".
		Map<String,Object> data=new HashMap<String,Object>();
		boolean success=false;
		try {
			String urlPath=SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.VOICE_HTTP)+"/synth?platform="+"android"+"&userId="+DeviceInfoUtils.getInstance().getDeviceId();			
			URL url = new URL(urlPath);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(5*1000);
			httpConn.setReadTimeout(15*1000);
			byte[] requestStringBytes = word.getBytes("GBK");
			httpConn.setRequestProperty("Content-length", ""+ requestStringBytes.length);
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("X-AUF", "audio/L16;rate=8000");
			// The voice type header comes from the voice_library setting and defaults to "female"
			// when it is unset.
			httpConn.setRequestProperty("X-AUT",SystemManagerStatic.getInstance().getSettingSharedPreferences().getString("voice_library", "female"));
			httpConn.setRequestProperty("X-AUE", "speex");
			String auth="";
			httpConn.setRequestProperty("X-Auth",auth);
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.close();
			int responseCode = httpConn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				// The reply is copied in 1024-byte chunks into a growing buffer, so the whole
				// audio clip is held in memory before the method returns.
				BufferedInputStream bis=new BufferedInputStream(httpConn.getInputStream());
				ByteArrayOutputStream bos=new ByteArrayOutputStream(1024);
				byte[] bfs=new byte[1024];
				int size;
				while((size=bis.read(bfs))!=-1){
					bos.write(bfs, 0, size);
				}		
				bis.close();
				success=true;
				data.put("voice", bos.toByteArray());
			}else{
				success=false;
				data.put("errMsg","语音合成服务器异常,错误码:"+responseCode);
				data.put("errExeCode",0);
			}			
		} catch(SocketTimeoutException e){
			success=false;
			data.put("errMsg", "网络连接超时，请稍后再试");				
			data.put("errExeCode",0);	
			data.put("errCode",1);
		}catch(Exception e){
			success=false;
			data.put("errMsg", "语音合成失败");			
			data.put("errExeCode",0);
		}finally{
			data.put("success", success);
		}
		return data;
	}
	
	/**
	 * 获取小i智能回答
	 * @param question
	 * @return
	 */
	public Map<String,Object> getWordAnswerInfo(String question) throws Exception{
		// Posts a form-encoded question to the base server's ask path and parses the XML reply
		// into a WordAnswer. The question is URL-encoded as UTF-8, while the other values are
		// appended as they are.
		Map<String,Object> data=new HashMap<String,Object>();
		boolean success=false;
		try {
			String requestString="question="+URLEncoder.encode(question,"UTF-8")+"&platform=android&userId="+DeviceInfoUtils.getInstance().getDeviceId()+"&ver="+UpdateConfig.getVerCode(SystemManagerStatic.mainContext);
			// state is sent at most once: it is cleared after being appended, so the next question
			// goes without it unless a caller sets it again.
			if(SystemManagerStatic.state!=null && !"".equals(SystemManagerStatic.state)){
				requestString=requestString+"&state="+SystemManagerStatic.state;
				SystemManagerStatic.state=null;
			}
			// While musiconState is true, every question carries clientStatus=musicon.
			if(SystemManagerStatic.musiconState){	
				requestString=requestString+"&clientStatus="+"musicon";
			}
			URL url = new URL(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.BASE_HTTP)+"/ask");			
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(5*1000);
			httpConn.setReadTimeout(15*1000);	
			byte[] requestStringBytes = requestString.getBytes("GBK");
			httpConn.setRequestProperty("Content-length", ""+ requestStringBytes.length);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Connection", "Keep-Alive"); 
			String auth="";
			httpConn.setRequestProperty("X-Auth",auth);
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(requestString.getBytes());
			outputStream.close();
			int responseCode = httpConn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				// A parse failure in XmlUtils falls into the generic handler and reports the
				// answer as failed.
				WordAnswer wa = XmlUtils.parserWordAnswerXml(httpConn.getInputStream());
				success=true;
				data.put("WordAnswer", wa);
			}else{
				success=false;
				data.put("errMsg", "问答服务器异常,错误码:"+responseCode);
				data.put("errExeCode",0);
			}
		} catch(SocketTimeoutException e){
			success=false;
			data.put("errMsg", "网络连接超时，请稍后再试");				
			data.put("errExeCode",0);	
			data.put("errCode",1);
		}catch (Exception e) {
			success=false;
			data.put("errMsg", "小i智能回答失败");			
			data.put("errExeCode",0);
		}finally{
			data.put("success", success);
		}		
		return data;
	}
	
	
	/**
	 * Fetches a URL with GET and returns the body decoded as GBK, with a newline after each line.
	 * Any error is logged and returns what was read so far, or an empty string if nothing was
	 * read; a null entity also gives an empty string. Timeouts are 3 s to connect and 5 s per
	 * read.
	 */
	public String getContent(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(
						entity.getContent(), "GBK"), 8192);
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "获取升级信息错误", e);
		}
		return sb.toString();
	}
	
	
	/**
	 * 初始化手机信息
	 * @param data_map
	 * @return
	 */
	public  Map<String,Object> initPhoneData(Map<String,String> data_map){
		// Reports device attributes to the base server's initialize path and returns the parsed
		// InitializeInfo under "init_data". A null or empty map sends nothing and returns only
		// success=false.
		Map<String,Object> data=new HashMap<String,Object>();
		boolean success=false;
		if(data_map!=null){
			try {
				StringBuilder params=new StringBuilder();
				Set<String> keys = data_map.keySet();
		        Iterator<String> iterator = keys.iterator();
	            while (iterator.hasNext()){
	            	String key=iterator.next();
	            	// Pairs are joined as key=value; in HashMap iteration order, which is not
	            	// fixed. For example, {a=1, b=2} yields "a=1;b=2;".
	            	params.append(key+"="+data_map.get(key)+";");
	            }
	            if(keys.size()>0){
	            	// The substring drops the trailing semicolon, turning "a=1;b=2;" into
	            	// "a=1;b=2", before URL encoding. The size check above keeps params non-empty,
	            	// so the cut is valid.
	            	String requestString="userId="+DeviceInfoUtils.getInstance().getDeviceId()+"&platform=android&clientAttrs="+URLEncoder.encode(params.substring(0,params.length()-1))+"&ver="+UpdateConfig.getVerCode(SystemManagerStatic.mainContext);
					URL url = new URL(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.BASE_HTTP)+"/initialize?"+requestString);	
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");
					httpConn.setConnectTimeout(5*1000);
					httpConn.setReadTimeout(15*1000);
					// All data travels in the query string and nothing is written to the body;
					// getResponseCode alone sends the POST.
					int responseCode = httpConn.getResponseCode();
					if(HttpURLConnection.HTTP_OK == responseCode){
						InitializeInfo ii= XmlUtils.parserInitializeXml(httpConn.getInputStream());	
						success=true;
						data.put("init_data",ii);
					}else{
						success=false;
						data.put("errMsg", "服务器连接异常,异常代码:"+responseCode);
						data.put("errExeCode",0);
					}	
	            }				
			} catch(SocketTimeoutException e){
				success=false;
				data.put("errMsg", "网络连接超时,请重新连接");				
				data.put("errExeCode",0);	
				data.put("errCode",1);
			} catch (Throwable e) {
				e.printStackTrace();
				success=false;
				data.put("errMsg", "获取初始化信息异常");				
				data.put("errExeCode",0);
			}finally{
				data.put("success", success);
			}	
		}
		// Repeated so that success is also present when data_map is null and the try block never
		// runs.
		data.put("success", success);
		return data;
	}
	
	
	/**
	 * 检查邀请码的合法性
	 * @param code
	 * @return
	 */
	public Map<String,Object> checkiInviteCode(String code) throws Exception{
		// Posts the invite code, URL-encoded in the query, to the activate path. The parsed reply
		// goes through Boolean.parseBoolean, so checkCode is true only for the text "true" in any
		// letter case. Any other text, or null, gives false while success stays true.
		Map<String,Object> data=new HashMap<String,Object>();
		boolean success=false;
		try {
            URL url = new URL(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.BASE_HTTP)+"/activate?userId="+DeviceInfoUtils.getInstance().getDeviceId()+"&code="+URLEncoder.encode(code));	
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(5*1000);
			httpConn.setReadTimeout(15*1000);
			int responseCode = httpConn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				String resu=XmlUtils.parsercheckiInviteCodeXml(httpConn.getInputStream());	
				success=true;
				data.put("checkCode",Boolean.parseBoolean(resu));
			}else{
				success=false;
				data.put("errMsg", "服务器连接异常,异常代码:"+responseCode);
				data.put("errExeCode",0);
			}	
		} catch(SocketTimeoutException e){
			success=false;
			data.put("errMsg", "网络连接超时,请重新连接");				
			data.put("errExeCode",0);	
			data.put("errCode",1);
		} catch (Exception e) {
			success=false;
			data.put("errMsg", "获取初始化信息异常");				
			data.put("errExeCode",0);
		}finally{
			data.put("success", success);
		}	
		return data;
	}
	
}
