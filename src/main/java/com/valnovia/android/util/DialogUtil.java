/*
 * Builds and shows the app's dialogs: stock AlertDialogs whose buttons take their labels and
 * actions from Executable callbacks, custom translucent no-title dialogs inflated from layouts
 * with OK or OK/Cancel buttons, and a chooser for the speech-recognition engine. The custom
 * variants all go through getDialog, fill the title and message views by id, and dismiss
 * themselves after running their callback. showRecog links five radio buttons and five labels to
 * engine keys from two string arrays and restores the stored choice. On a pick it writes the key
 * through SaveKey into the settings editor held in edit, which is taken once when the class loads.
 */
package com.valnovia.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnovia.android.Executable;
import com.alrobex.platform.R;
import com.alrobex.platform.SystemManagerStatic;

import java.util.HashMap;
import java.util.Map;

public class DialogUtil
{
	/**
	 * Set by showRecog to the stored engine key and its displayed label when a stored choice
	 * matches one of the options.
	 */
	public static String tagKey="";
	public static String tagValue="";
	/**
	 * Created once at class load from the settings preferences and reused by every SaveKey call.
	 */
	public static SharedPreferences.Editor edit = SystemManagerStatic.getInstance().getSettingSharedPreferences().edit() ;
	private static String tag = "";
	/**
	 * Single-button AlertDialog; the button label comes from getButttonName, and a click runs
	 * execute, after which the stock dialog closes itself.
	 */
	public static void defaultAlertDialog(Context context, String title, String message, final Executable okExcecutable)
	{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(okExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					okExcecutable.execute();
				}
			}).create().show();
	}
	/**
	 * Adds an icon and a negative button; each button's label and action come from its own
	 * Executable.
	 */
	public static void defaultAlertDialog(Context context, int icon, String title, String message, final Executable okExcecutable, final Executable cancelExcecutable)
	{
		new AlertDialog.Builder(context)
			.setIcon(icon)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(okExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					okExcecutable.execute();
				}
			})
			.setNegativeButton(cancelExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancelExcecutable.execute();
				}
			}).create().show();
	}
	/**
	 * Same two-button dialog with a title only and no message text.
	 */
	public static void defaultAlertDialog(Context context, String title, final Executable okExcecutable, final Executable cancelExcecutable)
	{
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setPositiveButton(okExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					okExcecutable.execute();
				}
			})
			.setNegativeButton(cancelExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancelExcecutable.execute();
				}
			}).create().show();
	}
	/**
	 * Two-button dialog with a caller-supplied content view v shown above the buttons.
	 */
	public static void defaultAlertDialog(Context context,int icon, String title, final Executable okExcecutable, final Executable cancelExcecutable,View v)
	{
		new AlertDialog.Builder(context)
			.setView(v)
			.setIcon(icon)
			.setTitle(title)
			.setPositiveButton(okExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					okExcecutable.execute();
				}
			})
			.setNegativeButton(cancelExcecutable.getButttonName(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancelExcecutable.execute();
				}
			}).create().show();
	}
	/**
	 * Returns the dialog without showing it, so the caller must call show; the view is attached
	 * after create.
	 */
	public static AlertDialog defaultAlertDialog(Context context,int icon, String title, View v)
	{
		AlertDialog dlg = new AlertDialog.Builder(context)
			.setTitle(title)
			.setIcon(icon)
			.create();
		dlg.setView(v);
		return dlg;
	}

	/**
	 * Message size defaults to 15 sp, and the OK button does nothing beyond closing.
	 */
	public static void showDialog(Context context, String title, String msg)
	{
		showDialog(context, title, msg, 15);
	}
	public static void showDialog(Context context, String title, String msg, Executable okExcecutable)
	{
		showDialog(context, title, msg, 15, okExcecutable);
	}
	public static void showDialog(Context context, String title, String msg, int msgSpSize)
	{
		showDialogAndPushFragment(context, title, msg, msgSpSize, "");
	}
	/**
	 * Button labels come from the r_okcanceldialogview layout, not from getButttonName; either
	 * Executable may be null, and each button runs its callback before dismissing.
	 */
	public static void showDialog(Context context, String title, String msg, final Executable okExcecutable, final Executable cancelExcecutable)
	{
		final Dialog dialog = getDialog(context, R.layout.r_okcanceldialogview);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		((TextView) dialog.findViewById(R.id.dialog_message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (okExcecutable != null)
					okExcecutable.execute();
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cancelExcecutable != null)
					cancelExcecutable.execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Fills three message lines from r_updateokdialogview and sets the OK label from resources; a
	 * null okExcecutable just closes the dialog.
	 */
	public static void show3MsgDialog(Context context, String msg1, String msg2, String msg3, final Executable okExcecutable)
	{
		final Dialog dialog = getDialog(context, R.layout.r_updateokdialogview);
		((TextView) dialog.findViewById(R.id.dialog_msg1)).setText(msg1);
		((TextView) dialog.findViewById(R.id.dialog_msg2)).setText(msg2);
		((TextView) dialog.findViewById(R.id.dialog_msg3)).setText(msg3);
		((Button) dialog.findViewById(R.id.ok)).setText(context.getString(R.string.tx_btn_ok_space));
		((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (okExcecutable != null)
					okExcecutable.execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * msgSpSize is applied in sp units; the OK label comes from resources, so the Executable's
	 * getButttonName is never read here.
	 */
	public static void showDialog(Context context, String title, String msg, int msgSpSize, final Executable okExcecutable)
	{
		final Dialog dialog = getDialog(context, R.layout.r_okdialogview);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		((TextView) dialog.findViewById(R.id.dialog_message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, msgSpSize);
		((Button) dialog.findViewById(R.id.ok)).setText(context.getString(R.string.tx_btn_ok_space));
		((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (okExcecutable != null)
					okExcecutable.execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * requestWindowFeature has to run before setContentView, since Android refuses window features
	 * once content is set.
	 */
	public static Dialog getDialog(Context context, int layoutId)
	{
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		return dialog;
	}
	/**
	 * Same as getDialog above, but with a theme chosen by the caller.
	 */
	public static Dialog getDialog(Context context, int layoutId, int style)
	{
		Dialog dialog = new Dialog(context, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		return dialog;
	}
	/**
	 * 显示只有确认按钮的对话框，点击确认后不做额外处理
	 * @param context
	 * @param title
	 * @param msg
	 * @param msgSpSize
	 * @param fragmentTitle
	 */
	public static void showDialogAndPushFragment(Context context, String title, String msg, int msgSpSize, String fragmentTitle)
	{
		// The null button name is never read, because the showDialog overload it is passed to
		// takes its label from resources.
		final Executable okExcecutable = new Executable(){
			@Override
			public void execute() {}
			@Override
			public String getButttonName(){return null;}
		};
		showDialog(context, title, msg, msgSpSize, okExcecutable);
	}
	/**
	 * The layout must contain the five radio buttons and five text views named below. Index i in
	 * each array stands for the same engine, and the handlers save the key, update the preference
	 * summary and close the dialog; the cancel button only runs cancelExecutable.
	 */
	public static void showRecog(final Preference preference, final Activity activity, final Context context, String title, int layout, final Executable cancelExecutable)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null);
		final AlertDialog ad=new AlertDialog.Builder(context)
		.setView(view)
		.setTitle(title)
		.setNegativeButton("取消",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancelExecutable.execute();
			}
		}).create();
		
		// The order here must match the order of the string arrays, because the restore loop below
		// checks ra[i] for key[i].
		final RadioButton[] ra = {
				(RadioButton)view.findViewById(R.id.alrobex_ra),
				(RadioButton)view.findViewById(R.id.irec_ra),
				(RadioButton)view.findViewById(R.id.zrec_ra),
				(RadioButton)view.findViewById(R.id.xf_ra),
				(RadioButton)view.findViewById(R.id.google_ra)
		};
		final TextView[] tv = {
				(TextView)view.findViewById(R.id.alrobex_textview),
				(TextView)view.findViewById(R.id.irec_textview),
				(TextView)view.findViewById(R.id.zrec_textview),
				(TextView)view.findViewById(R.id.xf_textview),
				(TextView)view.findViewById(R.id.google_textview)
		};
		// value holds the display labels and key holds the stored values; value must be at least
		// as long as key, because the loop below indexes it by key.length.
		final String[] value = context.getResources().getStringArray(R.array.preference_entries_recog_engine);
		final String[] key = context.getResources().getStringArray(R.array.preference_values_recog_engine);
		// Maps each visible label to its stored key, so a click can turn the text it shows back
		// into the value to save.
		final Map<String, String> map=new HashMap<String, String>();
		int i;
		for(i=0;i<key.length;i++){
			map.put(value[i], key[i]);
		}
		// A label missing from the map yields null, and SaveKey then stores that null.
		// setRaDioState clears every other radio so that only this one stays checked.
		ra[0].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[0].getText()));
				setRaDioState(ra,v.getId());
				preference.setSummary("您的语音识别引擎："+tv[0].getText());
				ad.dismiss();
			}
		});
		ra[1].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[1].getText()));
				setRaDioState(ra,v.getId());
				preference.setSummary("您的语音识别引擎："+tv[1].getText());
				ad.dismiss();
			}
		});
		ra[2].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[2].getText()));
				setRaDioState(ra,v.getId());
				preference.setSummary("您的语音识别引擎："+tv[2].getText());
				ad.dismiss();
			}
		});
		ra[3].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[3].getText()));
				setRaDioState(ra,v.getId());
				preference.setSummary("您的语音识别引擎："+tv[3].getText());
				ad.dismiss();
			}
		});
		// The fifth option also starts the TTS data check on activity before the dialog closes.
		ra[4].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[4].getText()));
				setRaDioState(ra,v.getId());
				preference.setSummary("您的语音识别引擎："+tv[4].getText());
				checkTTS( activity);
				ad.dismiss();
			}
		});
		// Tapping a label does what tapping its radio does, but must check the radio itself first,
		// since the click did not land on it.
		tv[0].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[0].getText()));
				ra[0].setChecked(true);
				setRaDioState(ra,ra[0].getId());
				preference.setSummary("您的语音识别引擎："+tv[0].getText());
				ad.dismiss();
			}
		});
		tv[1].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[1].getText()));
				ra[1].setChecked(true);
				setRaDioState(ra,ra[1].getId());
				preference.setSummary("您的语音识别引擎："+tv[1].getText());
				ad.dismiss();
			}
		});
		tv[2].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[2].getText()));
				ra[2].setChecked(true);
				setRaDioState(ra,ra[2].getId());
				preference.setSummary("您的语音识别引擎："+tv[2].getText());
				ad.dismiss();
			}
		});
		tv[3].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[3].getText()));
				ra[3].setChecked(true);
				setRaDioState(ra,ra[3].getId());
				preference.setSummary("您的语音识别引擎："+tv[3].getText());
				ad.dismiss();
			}
		});
		tv[4].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveKey(map.get(tv[4].getText()));
				ra[4].setChecked(true);
				setRaDioState(ra,ra[4].getId());
				preference.setSummary("您的语音识别引擎："+tv[4].getText());
				checkTTS( activity);
				ad.dismiss();
			}
		});
		// An empty stored value leaves every radio unchecked and tagKey and tagValue untouched.
		String v = preference.getSharedPreferences().getString("recog_engine", "");
		if(!"".equals(v)){
			for(i=0;i<key.length;i++){
				if(key[i].equals(v)){
					ra[i].setChecked(true);
					tagKey=key[i];
					tagValue=(String) tv[i].getText();
				}
			}
		}
		// Shown only after all listeners and the restored selection are in place.
		ad.show();
	}
	/**
	 * Unchecks every button whose id differs from id; the button with that id is left as it is,
	 * not checked here.
	 */
	public static void setRaDioState(RadioButton[] r,int id){
		for(int i=0;i<r.length;i++){
			if(r[i].getId() != id){
				r[i].setChecked(false);
			}
		}
	}
	/**
	 * commit writes synchronously and its success result is ignored; a null key passed to
	 * putString acts as removing recog_engine.
	 */
	public static void SaveKey(String key){
		edit.putString("recog_engine", key);
		edit.commit();
	}
	/**
	 * The result returns to the activity's onActivityResult under request code 1235; any
	 * exception, such as no handler for the intent, is swallowed.
	 */
	private static void checkTTS(Activity a){
		try{
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			a.startActivityForResult(checkIntent, 1235);
		}
		catch (Exception e) {
		}
	}
}
