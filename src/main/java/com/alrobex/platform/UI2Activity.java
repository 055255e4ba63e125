/*
 * Drives the main conversation screen. It wires each button to the shared AlrobexHelper, shows a
 * welcome message in the dialogue list, and sends typed, spoken or preset questions through
 * mHelper.sendQuestionByText. Voice input moves through IDLE, RECORDING and RECOGNIZING;
 * mMicphoneState keeps that state and setMicphoneMode shows it on the microphone button. The
 * static mInputMode switches between the voice panel and the text input row, while onResume and
 * onPause open and close mCanMakeAskQuestion, which gates recording. Startup checks the network,
 * starts location and an update check, and builds a contacts index on a pool thread; both exit
 * confirmations end the process.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.valnovia.android.Executable;
import com.valnovia.android.util.DialogUtil;
import com.valnovia.android.util.ThreadPoolFactory;
import com.alrobex.platform.data.contacts.ContactsSearch;
import com.alrobex.platform.data.dialogue.BaseEntity;
import com.alrobex.platform.data.dialogue.TextEntity;
import com.alrobex.platform.data.initialize.ModeInfo;
import com.alrobex.platform.data.update.UpdateConfig;
import com.alrobex.platform.service.GpsServer;
import com.alrobex.platform.setting.Settings;
import com.alrobex.platform.util.APNUtils;
import com.alrobex.platform.util.ScreenShot;
import com.alrobex.platform.util.SoundManager;
import com.alrobex.platform.view.plugin.EditorView;
import com.alrobex.platform.view.plugin.RemindPluginView;
import com.alrobex.platform.view.plugin.SMSPluginView;
import com.alrobex.platform.view.widget.widgetMusicView;
import com.alrobex.platform.wxapi.WXEntryActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class UI2Activity extends Activity implements View.OnClickListener{
	
	public static final int VOICEMODE = 0;		///常規語音輸入模式
	public static final int TEXTMODE  = 1;		///常規文本輸入模式
	
	public static final int IDLE        = 0;  ///閒置初始狀態
	public static final int RECORDING   = 1;  ///正在錄音
	public static final int RECOGNIZING = 2;  ///正在解析數據
	
	/**
	 * Static, so the input mode is shared by every instance of the activity and outlives a single
	 * activity within the process; it starts in voice mode.
	 */
	public static int mInputMode = VOICEMODE;
	/**
	 * Set true in onResume and false in onPause; mic clicks and the RECORDING and RECOGNIZING
	 * transitions only take effect while it is true.
	 */
	public static boolean mCanMakeAskQuestion = false;
	
	private  AlrobexHelper mHelper = null;
	/**
	 * Returned from onKeyDown for the back key; the shown code only ever assigns false to it.
	 */
	private boolean mExitApp = false;
	private ListView mDialogueView;
	private ImageButton mInputButton;
	private ImageButton mWeatherButton;
	private ImageButton mMicButton;
	private ImageButton mMsgButton;
	private ImageButton mTelButton;
	private ImageButton mHelpButton;
	
	private ImageButton mShareButton;
	
	private RelativeLayout mInputLayout;
	private FrameLayout mFunctionLayout;
	private ImageButton mInputMicButton;
	private ImageButton mInputSendButton;
	private EditText mInputEdit;
	
	/**
	 * Holds the background animation started when entering RECOGNIZING in voice mode, so a later
	 * IDLE transition can stop it; null until the first recognition.
	 */
	private AnimationDrawable mMicrophoneRecogizeAnimation = null;
	/**
	 * Starts at IDLE, so the setMicphoneMode(IDLE) call in onCreate does nothing, because the
	 * state has not changed.
	 */
	private int mMicphoneState = IDLE;
	private boolean mIsNetConnected = false;
	
	/**
	 * GPS 经纬度监听对象
	 */
	private GpsServer mGPSServer = null;
	/**
	 * Gathers recognizer text across result callbacks; onDismiss copies it and resets it to empty
	 * before sending.
	 */
	private String mKDXFQuestion = "";			// 讯飞语音
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the view content
		setContentView(R.layout.main_layout);
		
		// Resolves a fixed host name and logs its address before any view lookup; an unknown host
		// is only printed and startup continues.
		try {
			InetAddress address = InetAddress.getByName("api.service.example");
			Log.i("msg", address.getHostAddress());
		} catch (UnknownHostException e1) {
			// 无法获取
			e1.printStackTrace();
		}
		mInputLayout    = (RelativeLayout) findViewById(R.id.main_input_layout);
		mFunctionLayout = (FrameLayout)   findViewById(R.id.main_function_layout);
		
		mInputButton = (ImageButton) findViewById(R.id.main_input_button);
		mInputButton.setOnClickListener(this);
		
		mWeatherButton = (ImageButton) findViewById(R.id.main_weather_button);
		mWeatherButton.setOnClickListener(this);
		
		mMicButton = (ImageButton) findViewById(R.id.main_mic_button);
		mMicButton.setOnClickListener(this);
		
		mMsgButton     = (ImageButton) findViewById(R.id.main_sms_button);
		mMsgButton.setOnClickListener(this);
		
		mTelButton     = (ImageButton) findViewById(R.id.main_tel_button);
		mTelButton.setOnClickListener(this);
		
		mHelpButton     = (ImageButton) findViewById(R.id.main_help_button);
		mHelpButton.setOnClickListener(this);
		
		mShareButton     = (ImageButton) findViewById(R.id.main_share_button);
		mShareButton.setOnClickListener(this);
		
		mInputMicButton = (ImageButton)  findViewById(R.id.main_input_mic_button);
		mInputMicButton.setOnClickListener(this);
		
		mInputSendButton = (ImageButton)       findViewById(R.id.main_input_send_button);
		mInputSendButton.setOnClickListener(this);
		mInputEdit       = (EditText)          findViewById(R.id.main_input_question_edit);
		
		mDialogueView = (ListView) findViewById(R.id.main_show_view);
		///Create the global resource
        mHelper = AlrobexHelper.getHelperInstance();
		// Registers this activity with the singleton helper and publishes the context and the
		// helper's handler as SystemManagerStatic.mainContext and mainHandler. This has to happen
		// before the adapter and welcome steps, which go through mHelper.
		mHelper.setMainActivty(this);
		SystemManagerStatic.mainContext = this;
		SystemManagerStatic.mainHandler = mHelper.getHandler();
		
		///Initialize the list view
		mDialogueView.setAdapter(mHelper.getListAdapter());
		
		///Initialize the microphone button
		setMicphoneMode(IDLE);
		
		// mIsNetConnected stays false unless the helper reports a network; while it is false, the
		// network selection dialog is shown instead of starting location and the update check
		// right away.
		if(mHelper.isNetworkAvailable(this)){
			mIsNetConnected = true;
		}
		
		// 打开GPS
		mGPSServer = new GpsServer(this);
        // 判断网络
		if(!mIsNetConnected){
			// The dialog's buttons start location themselves, either at once or one minute after
			// enabling a network.
			checkNetAndOpenWirelessSettings();
		}
		//判断是否连接到网络
        if(mIsNetConnected){
        	//启动定位服务定位
        	try{
	        	// Location start and the update check share one try block, so a failure in either
	        	// is printed and the welcome message still appears. The printed timestamps bracket
	        	// the UpdateConfig construction and the updateApp call.
	        	mGPSServer.startLocation();
	        	System.out.println(System.currentTimeMillis());
	        	UpdateConfig uc = new UpdateConfig();
	        	System.out.println(System.currentTimeMillis());
	        	uc.updateApp(this, mHelper.getHandler(), false);
	        	System.out.println(System.currentTimeMillis());
        	}catch(Exception e){
        		e.printStackTrace();
        	}
		}
        
		///Initialize the welcome info
		TextEntity welcomeItem = new TextEntity("");
		// The default greeting is replaced only when the initialize data exists and its
		// welcomeMessage is neither null nor empty.
		String strWelcomWord = "你好，有什么可以帮助你的？";
		if(SystemManagerStatic.getInstance().getInitialize()!=null &&
				SystemManagerStatic.getInstance().getInitialize().welcomeMessage!=null
				&& !"".equals(SystemManagerStatic.getInstance().getInitialize().welcomeMessage)){
		    strWelcomWord = SystemManagerStatic.getInstance().getInitialize().welcomeMessage;
		}
		welcomeItem.setContent(strWelcomWord);
		welcomeItem.setEntityType(BaseEntity.ROBOTCONTENT);
		// The greeting is added as robot content, the list is refreshed, and then playWord speaks
		// it.
		mHelper.getListAdapter().insertEntity(welcomeItem);
		mHelper.getListAdapter().notifyDataSetChanged();
		mHelper.playWord(strWelcomWord);
        
        // 读取联系人，并生成搜索引擎索引
        ThreadPoolFactory.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Contact loading and the app index rebuild run on a pool thread, so onCreate
				// returns without waiting for them.
				mHelper.setContactsSearch(new ContactsSearch(UI2Activity.this));
				SystemManagerStatic.getInstance().getGenerateAppIndex().afreshGenerateIndex();
			}
		});
        
	}
    
    /**
     * 是否是文本输入模式
     * @return
     */
    public boolean isTextInputMode(){
    	return mInputMode==TEXTMODE;
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		// Leaving the foreground calls NotificationSet, stops speech output and any recording
		// without acting on it, and closes mCanMakeAskQuestion. Mic clicks and recording
		// transitions are then ignored until onResume.
		SystemManagerStatic.getInstance().NotificationSet();
		mHelper.stopPlayVoice();
		mCanMakeAskQuestion = false;
		mHelper.stopRecodeAndNoAction();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Reopens question input and removes the notification keyed by
		// SystemManagerStatic.NOTIFICATION_ID.
		mCanMakeAskQuestion = true;
		// 删除通知
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(SystemManagerStatic.NOTIFICATION_ID);
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and unknown request codes are ignored. Request 1000
		// passes true as the second sendQuestionByText argument and 3000 passes false. For 2000,
		// 2001 and 2002 the returned text goes into static fields of the remind, SMS and editor
		// plugin views, and then the list adapter is refreshed.
		if(resultCode==RESULT_OK){
			// 语音输入
			if(requestCode==1000){
				String strNewContent = data.getStringExtra("question");
				AlrobexHelper.getHelperInstance().sendQuestionByText(strNewContent, true,true);
			}else if (requestCode == 2000) {
				RemindPluginView.mRemindContent = data.getStringExtra("question");
				mHelper.getListAdapter().notifyDataSetChanged();
			}
			else if (requestCode == 2001) {
				SMSPluginView.mSMSContent = data.getStringExtra("question");
				mHelper.getListAdapter().notifyDataSetChanged();
			}
			else if (requestCode == 2002) {
				EditorView.mEditorText = data.getStringExtra("question");
				mHelper.getListAdapter().notifyDataSetChanged();
			}
			// 文本输入
			else if(requestCode==3000){
				String strNewContent = data.getStringExtra("question");
				mHelper.sendQuestionByText(strNewContent, false,true);
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the whole process when the activity is destroyed, before super.onDestroy runs.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opens Settings instead of building a menu; returning false keeps an options menu from
		// showing.
		this.startActivity(new Intent(this,Settings.class));
		return false;
	}

	public void setMicphoneButtonBG(int nID){
		mMicButton.setBackgroundResource(nID);
	}
	
	/**
	 * Acts only on a real state change. It records the new state before checking
	 * mCanMakeAskQuestion, so a RECORDING or RECOGNIZING request made while input is closed
	 * changes mMicphoneState without touching the UI. In text mode, IDLE enables the input row and
	 * every other transition disables it.
	 */
	public void setMicphoneMode(int nMode){
		if(mMicphoneState!=nMode){	/* mic state had change */
			mMicphoneState = nMode;
			
			if(nMode==IDLE){		/**IDLE or PRESSING*/
				if(mInputMode==VOICEMODE){
					mMicButton.setEnabled(true);
					mMicButton.setBackgroundResource(R.drawable.main_function_mic_selector);
					if(mMicrophoneRecogizeAnimation!=null)	
						mMicrophoneRecogizeAnimation.stop();
				}else if(mInputMode==TEXTMODE){
					setTextModeState(true);
				}
				
			}else if(mCanMakeAskQuestion && nMode==RECORDING){	/*in recording...*/
				if(mInputMode==VOICEMODE){
					mHelper.stopPlayVoice();
					SoundManager.getInstance(this).playSound(3, 1.0f);
					mHelper.phoneVibrator();
					
					mMicButton.setEnabled(true);
					mMicButton.setBackgroundResource(R.drawable.main_mic_volume_1);

					// Recording starts 400 ms after the prompt sound and vibration are triggered,
					// posted on the helper's handler.
					mHelper.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mHelper.startRecorder();
						}
					}, 400);
					
				}else{
					setTextModeState(false);
				}
				
			}else if(mCanMakeAskQuestion && nMode==RECOGNIZING){	/*in recognizing*/
				if(mInputMode==VOICEMODE){
					mHelper.phoneVibrator();
					
					SoundManager.getInstance(this).playSound(1, 1.0f);
					
					// The button stays disabled while recognizing, so mic clicks cannot restart or
					// stop anything until IDLE enables it again.
					mMicButton.setEnabled(false);
					
					/**
					 * 语音停止录音后，显示正在识别图标
					 */
					mMicButton.setBackgroundResource(R.anim.microphone_data_parse_animation);
					// The cast relies on microphone_data_parse_animation being an animation-list,
					// whose background drawable is an AnimationDrawable.
					mMicrophoneRecogizeAnimation = (AnimationDrawable) mMicButton.getBackground();
					mMicrophoneRecogizeAnimation.start();
				}else{
					setTextModeState(false);
				}
			
			}
		}
		
	}
	
	public int getMicphoneMode(){
		return mMicphoneState;
	}
	
	/**
	 * Flips whichever mode is current. Leaving text mode hides the keyboard and pans the window.
	 * Entering text mode clears and focuses the edit box, shows the keyboard and resizes the
	 * window around it.
	 */
	private void changeInputMode(){
		if(mInputMode==TEXTMODE){		//now is text mode
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(mInputEdit.getApplicationWindowToken(), 0);
			}
			mInputMode = VOICEMODE;
			mFunctionLayout.setVisibility(View.VISIBLE);
			mInputLayout.setVisibility(View.GONE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
		}else if(mInputMode==VOICEMODE){
			mInputMode = TEXTMODE;
			
			mFunctionLayout.setVisibility(View.GONE);
			mInputLayout.setVisibility(View.VISIBLE);
			
			mInputEdit.setText("");
			mInputEdit.setFocusable(true);
			mInputEdit.setFocusableInTouchMode(true);
			mInputEdit.requestFocus();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mInputEdit, 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
		}
	}
	
	private void setTextModeState(boolean canSend){
		mInputEdit.setEnabled(canSend);
		mInputSendButton.setEnabled(canSend);
		mInputMicButton.setEnabled(canSend);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the exit dialog; the return value comes from mExitApp, which the
		// dialog's cancel paths set to false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			closeBeforeDialog();
			return mExitApp;
		}else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both the keyboard button and the text row's mic button call changeInputMode, so each
		// acts as a toggle.
		if(v==mInputButton){			/*切换到按键输入模式*/
			changeInputMode();
			
		}else if(v==mInputMicButton){
			changeInputMode();
			
		}else if(v==mMicButton){		/*按住并录音 or 取消识别并发送*/
			// A click starts recording only from IDLE with input open, and a click while RECORDING
			// stops it; clicks during RECOGNIZING do nothing. Before recording starts, pending
			// playback is cancelled and visible music is paused.
			if(mMicphoneState==IDLE && mCanMakeAskQuestion){			///Vocie start recognize, not during a call
				/*对于音乐播放插件, 当语音键按下时，不显示音乐界面, 并判断若当前音乐后台在运行, 则暂停音乐播放*/
				AlrobexHelper.getHelperInstance().mKDCFPlayer.cancel();			//当录音取消，不播放
				if(mHelper.isMusicShowing())
					widgetMusicView.getInstance().pauseMusic();
				beginRecord();
			}else if(mMicphoneState==RECORDING){	///Voice stop recognize and send result to the server 说话完成，按下按钮
				mHelper.stopRecorder();
			}
			
		}else if(v==mInputSendButton){	/*发送键输入*/
			// The input is trimmed, so whitespace-only text is not sent. Entering RECOGNIZING
			// disables the text row. A normal question is sent 100 ms later, while a command
			// matched by checkBackDoor is applied locally and the state returns to IDLE.
			final String strContent = mInputEdit.getText().toString().trim();
			if(strContent!=null && strContent.length()>0){
				/*隐藏软件盘*/
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(mInputEdit.getApplicationWindowToken(), 0);
				}
				/*发送文本输入*/
				mInputEdit.setText("");
				setMicphoneMode(RECOGNIZING);
				mInputSendButton.setFocusable(true);
				if(!checkBackDoor(strContent)){
					mHelper.getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mHelper.sendQuestionByText(strContent, true,true);
						}
					}, 100);
				}else{
					setMicphoneMode(IDLE);
				}
			}
		}else if(v==mWeatherButton){		/*查询天气*/
			mHelper.sendQuestionByText("天气",false,true);
			
		}else if(v==mMsgButton){		/*发送短信*/
			mHelper.sendQuestionByText("发短信",false,true);
			
		}else if(v==mTelButton){		/*拨打电话*/
			mHelper.sendQuestionByText("打电话",false,true);
			
		}else if(v==mHelpButton){		/*打开帮助*/
			mHelper.openHelp();
			
		}else if(v==mShareButton){
			// Takes a screenshot before opening the share activity.
			ScreenShot.shoot(this);
			Intent shareView = new Intent(this, WXEntryActivity.class);
			startActivity(shareView);
		}
	}

	/**
	 * 开始录音
	 */
	public  void beginRecord(){
		
		mHelper.stopPlayVoice();
		// Clears SystemManagerStatic.isRecord, then reads the recognition engine preference, which
		// defaults to "alrobex". Only the value "kdxf" uses the recognizer dialog; any other value
		// goes through setMicphoneMode(RECORDING).
		SystemManagerStatic.isRecord = false;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String strYYType = sharedPreferences.getString(getString(R.string.preference_key_recog_engine), "alrobex");
		if ("kdxf".equals(strYYType)) {
			
			// 創建讯飞语音
			RecognizerDialog isrDialog= new RecognizerDialog(this, "appid=YOUR_APP_ID");
			isrDialog.setEngine("sms",null,null);
			
			isrDialog.setListener(new RecognizerDialogListener(){
		        @Override
		        public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		        	// Only the first result of each callback batch is appended.
		        	mKDXFQuestion += results.get(0).text;
		        }
		        @Override
		        public void onEnd(SpeechError error) {
		        }			
				});
					mHelper.stopPlayVoice();
					isrDialog.show();
					// The listener fires whether the dialog is dismissed or cancelled. Whatever
					// text has gathered, including none, is sent on a pool thread with false as
					// the second argument.
					isrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The text is taken on the UI thread, where the results append to it.
							final String question = mKDXFQuestion;
							mKDXFQuestion = "";
							// 使用讯飞语音
							ThreadPoolFactory.getInstance().execute(new Runnable() {
								
								@Override
								public void run() {
									try {
										mHelper.sendQuestionByText(question, false,true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
			
		}else{
			// 声音开始录音
			setMicphoneMode(RECORDING);
		}
	}
	
	/**
	 * 关闭
	 */
	public void closeBeforeDialog(){
		// 第1次打开客户端给出提示是否在桌面生成快捷方式
		if (UpdateConfig.isFirstOpen(this)) {
			// On first open, the exit dialog offers a checkbox for a desktop shortcut; otherwise a
			// plain yes/no confirmation is shown.
			LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = factory.inflate(R.layout.exit_app_layout,null); 
			final AlertDialog dlg = DialogUtil.defaultAlertDialog(this,R.drawable.icon, "提示", view);
			Button okButton = (Button)view.findViewById(R.id.exit_ok);
			Button cancelButton = (Button)view.findViewById(R.id.exit_cancel);
			ImageView line = (ImageView)view.findViewById(R.id.exit_lineId);
			// setAlpha takes 0 to 255, so 100 leaves the divider about 39 percent opaque.
			line.setAlpha(100);
			final CheckBox addIcon  =  (CheckBox)view.findViewById(R.id.addDeskIcon);
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming adds the shortcut if the box is checked, removes the notification
					// and records the first open for the current version. It then finishes,
					// destroys shared state and kills the process.
					if (addIcon.isChecked()) {
						//添加快捷方式到桌面上  
						addShortcut();
					}
					
					// 删除通知
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(SystemManagerStatic.NOTIFICATION_ID);
					
					UpdateConfig.editFirstOpenCurrerVer(UI2Activity.this);
					
					UI2Activity.this.finish();
				    SystemManagerStatic.getInstance().destroyAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mExitApp = false;
					dlg.cancel();
				}
			});
			dlg.show();
			// The dialog window is stretched to full width, with its height following the content.
			dlg.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			// Confirming runs the same teardown as the first-open dialog, without the shortcut and
			// version steps.
			DialogUtil.defaultAlertDialog(this, R.drawable.icon, "提示", "你确定要退出语音助手吗？", new Executable(){

				@Override
				public void execute() {
					// 删除通知
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(SystemManagerStatic.NOTIFICATION_ID);
					
					UI2Activity.this.finish();
				    SystemManagerStatic.getInstance().destroyAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}

				@Override
				public String getButttonName() {
					return "确定";
				}
			}, new Executable(){

				@Override
				public void execute() {
					mExitApp = false;
				}

				@Override
				public String getButttonName() {
					return "取消";
				}
				
			});
		}
	}
	
	
	/**
	 * check net and open wireless settings
	 */
	public void checkNetAndOpenWirelessSettings(){
        LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View mNetSelectView = factory.inflate(R.layout.network_select,null); 
	    final RadioButton wifiRadio= (RadioButton)mNetSelectView.findViewById(R.id.wifiRadio);
	    final RadioButton gprsRadio =(RadioButton)mNetSelectView.findViewById(R.id.gprsRadio);
	    // Wi-Fi is preselected in the network dialog.
	    wifiRadio.setChecked(true);
		DialogUtil.defaultAlertDialog(this, R.drawable.icon, "网络选择",
            		new Executable() {
						
						@Override
						public void execute() {
		                    
							// The two radio checks are independent ifs. Wi-Fi is switched on
							// through the external call command "wifion", and mobile data through
							// APNUtils.
							if(wifiRadio.isChecked()){
								try {
									mHelper.getExternalCall().parseCallCommand("wifion", null);
								} catch (Exception e) {
									e.printStackTrace();
								}
								System.out.println("openWIFI");
							}
							if(gprsRadio.isChecked()){
								APNUtils apn = new APNUtils(UI2Activity.this);
						        apn.setMobileNetEnable();
						        System.out.println("openGPRS");
							}
							
					        //设置定时器定位,还在获取网络连接
					        mHelper.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {	
									//打开GPS,启动定位服务
									mGPSServer.startLocation();
								}
							}, 60000);
							}

						@Override
						public String getButttonName() {
							return "是";
						}
					}, new Executable(){

						@Override
						public void execute() {
							//打开GPS,启动定位服务
							mGPSServer.startLocation();
						}

						@Override
						public String getButttonName() {
							return "否";
						}
						
					},mNetSelectView);
		
	}
	
	private boolean checkBackDoor(String strInput){
		boolean bIsBackDoor = false;
		
		if(strInput.startsWith("__server:")){
			String httpUrl = strInput.substring(9);
			SystemManagerStatic.getInstance().setGroomServer("http://"+httpUrl);
			bIsBackDoor = true;
			
		}else if(strInput.startsWith("__recog:")){
			String recog = strInput.substring(8);
			SystemManagerStatic.staticRecordParam = recog;
			bIsBackDoor = true;
			
		}else if(strInput.startsWith("__q:")){
			// "__q:" and "__mode:" return true directly, even when no initialize data exists to
			// change.
			String quality = strInput.substring(4);
			if(SystemManagerStatic.getInstance().getInitialize()!=null)
				SystemManagerStatic.getInstance().getInitialize().setQuality(quality);
			return true;
			
		}else if(strInput.startsWith("__mode:")){
			String data = strInput.substring(7);
			if(SystemManagerStatic.getInstance().getInitialize()!=null){
				ModeInfo dtm = SystemManagerStatic.getInstance().getInitialize().getDtm();
				// Non-empty mode text marks the mode info as a test of that type, creating it if
				// absent; "__mode:" with nothing after it clears the mode info.
				if(data!=null && data.length()>0){
					if(dtm==null)
						dtm = new ModeInfo(true, data);
					else{
						dtm.setTest(true);
						dtm.setType(data);
					}
					SystemManagerStatic.getInstance().getInitialize().setDtm(dtm);
				}else
					SystemManagerStatic.getInstance().getInitialize().setDtm(null);
			}
			return true;
		}
		return bIsBackDoor;
	}

	public boolean hasShortcut(){
	
	boolean isInstallShortcut = false; 
	
	ContentResolver cr = getContentResolver();
	
	// Looks up rows in the launcher2 favorites provider whose title equals the trimmed app name. A
	// null cursor or zero rows yields false, and the cursor is closed either way.
	final String AUTHORITY = "com.android.launcher2.settings"; 
	final Uri CONTENT_URI  = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true"); 
	
	Cursor c = cr.query(CONTENT_URI,new String[] { "title", "iconResource"}, 
	"title=?",new String[] { getString(R.string.app_name).trim()}, null); 
	
	if (c != null && c.getCount() > 0) { 
	    isInstallShortcut = true;
	} 
	if (c != null) {
	    c.close();
	}
	
	return isInstallShortcut;
	} 
    
    public void addShortcut(){     
        // Broadcasts only when hasShortcut finds no existing entry; "duplicate" set to false also
        // asks the launcher not to add a second one.
        if(!hasShortcut()){
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");     
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));     
            shortcut.putExtra("duplicate", false);
            
            ComponentName comp = new ComponentName(this.getPackageName(), "."  +this.getLocalClassName());     
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(
            		comp));
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);     
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);     
            
            Intent intent = new Intent();  
            intent.setClass(getApplicationContext(), LauncherActivity.class);  
            intent.setAction("android.intent.action.MAIN");   
            intent.addCategory("android.intent.category.LAUNCHER");  
     
            // This uses the same key as the earlier EXTRA_SHORTCUT_INTENT, so the LauncherActivity
            // intent replaces the component intent and is what the shortcut opens.
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);     
            
            sendBroadcast(shortcut);     
        }
    }  
}
