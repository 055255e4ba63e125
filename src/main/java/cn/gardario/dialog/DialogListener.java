package cn.gardario.dialog;

/**
 * Callbacks the screens fire from their buttons; VoiceDialog implements all four.
 */
public interface DialogListener {
	
	public void onSayBegin();
	
	public void onSayOver();
	
	public void onCancel();
	
	public void onSetting();

}
