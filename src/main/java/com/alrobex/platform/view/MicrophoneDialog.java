/*
 * A dialog that starts PCM recording as soon as it is created and lets the user end it. One
 * PcmRecorder runs on its own thread, built with the caller's handler and context, and the dialog
 * only switches its recording flag. onCreate must set the layout and find both buttons before
 * startRecorderDeviceThread runs, because that method enables functionBtn.
 */
package com.alrobex.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.voice.recorder.PcmRecorder;

public class MicrophoneDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "MicrophoneDialog";
	private Context			  	context				=null;
	private Handler 			mainHandler			=null;
	/**
	 * Created lazily, at most once per dialog, by startRecorderDeviceThread.
	 */
	private PcmRecorder 		recorderInstance	;
	private Button 				functionBtn		 	=null;	//完成录音按钮对象
	private Button 				centerRecordBtn		=null;//取消录音按钮对象
	
	public MicrophoneDialog(Context context,Handler handler){
		super(context);
		this.context=context;
		mainHandler=handler;
	}
	
	public MicrophoneDialog(Context context,Handler handler,int theme){
		super(context,theme);
		this.context=context;
		mainHandler=handler;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      	Log.d(TAG, "open microphone recorder speak------onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microphone_dialog);
        //取消录音按钮
        centerRecordBtn = (Button) findViewById(R.id.cancelRecordBtn);
        
        //完成录音按钮
        functionBtn = (Button) findViewById(R.id.functionBtn);
        //设置按钮事件
        centerRecordBtn.setOnClickListener(this);
        functionBtn.setOnClickListener(this);
        // If starting fails, the error is printed and shown as a toast, and the dialog stays open.
        try {
        	startRecorderDeviceThread();
		} catch (Exception e) {
			e.printStackTrace();
			SystemManagerStatic.getInstance()
				.sendToastTextSys(
					context, "系统发生异常:" + e.getMessage(), e);
		} 
        
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancelRecordBtn://中间控制按钮关闭
			this.cancel();
		case R.id.functionBtn://停止录音
			try {
				// Ends recording by clearing the same flag that startRecorderDeviceThread set to
				// true.
				recorderInstance.setRecording(false);
			} catch (Exception e) {
				e.printStackTrace();
				SystemManagerStatic.getInstance()
					.sendToastTextSys(
						context, "系统发生异常:" + e.getMessage(), e);
			} 
			
			break;
		}
	}
	
	/**
	 * 启动麦克风录音设备
	 * @throws Exception
	 */
	public void startRecorderDeviceThread() throws Exception{
		// Only the first call creates the recorder and starts its thread. Later calls just set the
		// flag to true again on the same recorder.
		if(recorderInstance==null){
			recorderInstance=new PcmRecorder(mainHandler, context);
			Thread th = new Thread(recorderInstance);
	        th.start();
		}
		
		recorderInstance.setRecording(true);
		//底部录音按钮设置为"完成",可点击
		functionBtn.setEnabled(true);
	}

}
