/*
 * A Handler built with a context, recorder, player and voice state that reacts to numeric message
 * codes. Only RECEIVE_SERVER_ERROR is acted on, with a short toast; other codes pass without
 * effect.
 */
package com.alrobex.platform.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alrobex.platform.voice.StateVoice;
import com.alrobex.platform.voice.player.VoicePlayer;
import com.alrobex.platform.voice.recorder.PcmRecorder;

public class StateHandler  extends Handler {

    // 接收错误
    public final static int RECEIVE_SERVER_ERROR = 0x00;
    // 接收文本
    public final static int RECEIVE_SERVER_WORD_MSG = 0x01;
    // 接收文本转化为音频数据成功
    public final static int RECEIVE_SERVER_WORD_ANSWER_MSG = 0x02;
    // 接收拨打电话外部指令
    public final static int RECEIVE_SERVER_CALL = 0x03;

    // 接收主机端返回文本为空
    public final static int RECEIVE_SERVER_WORD_MSG_NULL = 0x04;
    // 发送结束命令停止
    public final static int RECEIVE_FINISH_STOP = 0x0B;

    public final static int RECEIVE_DOING_VOLUME = 0x0C;
    
    private Context context = null;
    private PcmRecorder recorderInstance = null;
    private VoicePlayer voicePlayer = null;

    private StateVoice rstate = null;
    
    public StateHandler(Context context, PcmRecorder recorderInstance, VoicePlayer voicePlayer, StateVoice rstate){
        this.context = context;
        this.recorderInstance = recorderInstance;
        this.voicePlayer = voicePlayer;
        this.rstate = rstate;
    }
    @Override
    public void handleMessage(Message msg) {
        // Any msg.what other than RECEIVE_SERVER_ERROR matches no case and is ignored.
        switch (msg.what) {
            // 请求出错
            case RECEIVE_SERVER_ERROR:
                toastText("请求后台超时或发生异常");
                break;
        }
    }



    public void toastText(String text) {
        // Runs on the thread whose Looper this handler was bound to. The implicit no-arg Handler
        // constructor uses the creating thread, so creating it on the main thread keeps the toast
        // on the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
