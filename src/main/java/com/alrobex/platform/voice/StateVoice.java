/*
 * Tracks busy or idle states for recording, playback and message handling, and decides whether a
 * new operation may start. Each state lives in its own field, uses its own constant pair, and is
 * set by the caller, which then asks isOperatot before starting work.
 */
package com.alrobex.platform.voice;

import com.alrobex.platform.voice.player.VoicePlayer;
import com.alrobex.platform.voice.recorder.PcmRecorder;

public class StateVoice {
	
	private PcmRecorder recorderInstance = null;
	private VoicePlayer voicePlayer = null;
	
	/**
	 * All three fields start at 0, which equals WAIT_RECORDER but neither WAIT_PLAYER nor
	 * WAIT_MESSAGE.
	 */
	private int currentState = 0;
	private int currentRecorder = 0;
	private int currentPlayer = 0;
	private int currentMessage = 0;
	
	public static final int WAIT_RECORDER    = 0;
	public static final int DOING_RECORDER   = 1;
	public static final int WAIT_PLAYER      = 10;
	public static final int DOING_PLAYER     = 11;
	public static final int WAIT_MESSAGE     = 20;
	public static final int DOING_MESSAGE    = 21;
	
	public StateVoice(PcmRecorder recorderToolInstance, VoicePlayer vp){
		this.recorderInstance = recorderToolInstance;
		this.voicePlayer = vp;
		
		
	}
	
	
	public int getCurrentState(){
		// The combined state is the plain sum, for example recording (1) with player waiting (10)
		// and message waiting (20) gives 31.
		this.currentState = this.currentRecorder + this.currentPlayer + this.currentMessage;
		return currentState;
	}
	
	public int getRecorderState(){
		return this.currentRecorder;
	}
	
	public void setRecorderState(int state){
		this.currentRecorder = state;
	}
	
	public int getPlayerState(){
		return this.currentPlayer;
	}
	
	public void setPlayerState(int state){
		this.currentPlayer = state;
	}
	
	public int getMessageState(){
		return this.currentMessage;
	}

	public void setMessageState(int state){
		this.currentMessage = state;
	}
	
	/**
	 * WAIT_* values are always allowed. DOING_RECORDER and DOING_PLAYER are refused while any of
	 * the three is busy. DOING_MESSAGE is refused while recording or another message runs. Unknown
	 * values return false.
	 */
	public boolean isOperatot(int beginOperator){
		
		switch(beginOperator){
		case WAIT_RECORDER:
			return true;
		case WAIT_PLAYER:
			return true;
		case WAIT_MESSAGE:
			return true;
		case DOING_RECORDER:
			// A field counts as busy only when it holds its own DOING constant.
			if(this.currentRecorder == DOING_RECORDER || this.currentPlayer == DOING_PLAYER  || this.currentMessage ==DOING_MESSAGE){
				return false;
			}
			return true;
			
		case DOING_PLAYER:
			if(this.currentRecorder == DOING_RECORDER || this.currentPlayer == DOING_PLAYER  || this.currentMessage ==DOING_MESSAGE){
				return false;
			}
			return true;
			
		case DOING_MESSAGE:
			if(this.currentMessage != DOING_MESSAGE && this.currentRecorder != DOING_RECORDER ){
				return true;
			}
			return false;

		}
		return false;
		
	}
	
	
	
	
}
