/*
 * Receives a broadcast whose extras carry SMS PDUs and decodes each message. Each sender is looked
 * up by comparing its address with every phone number of every contact that has one. The result is
 * one line of text: the matched contact name, or else the raw sender address, followed by the
 * message body. It is written to the default shared preferences under "note", and "state" is set
 * to true when the voice note preference is on, so each later message in the same broadcast
 * overwrites "note".
 */
package com.alrobex.platform.service.listener;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsMessage;
import android.util.Log;

import com.alrobex.platform.R;

import java.util.Set;

public class NoteCallListener extends BroadcastReceiver {
	/**
	 * Instance fields written during onReceive: name and number hold the contact row and phone row
	 * being checked, and nm holds the name of the matching contact.
	 */
	public String number, name, nm;
	public static long sessionTokenKey=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				Log.d("key",key + "," + bundle.get(key));
			}
			// With no "pdus" extra this is null, objArray.length below throws into the catch, and
			// nothing is stored.
			Object[] objArray = (Object[]) bundle.get("pdus");
			try{
			SmsMessage[] messages = new SmsMessage[objArray.length];
			for (int i = 0; i < objArray.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) objArray[i]);
				String num = messages[i].getOriginatingAddress();
				
				boolean isSetVoice=PreferenceManager.getDefaultSharedPreferences(context)
			     .getBoolean(context.getResources().getString(R.string.preference_voice_note_key),false);
				
				SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
				Editor editor=settings.edit();
				
				// 从通讯录获取出来相应的联系人信息

				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);
				contacts:
				while (cursor.moveToNext()) {

					String contactId = cursor.getString(cursor
							.getColumnIndex("_id"));
					name = cursor.getString(cursor
							.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					Log.d("TAG", "Name is : " + name);

					int phoneCount = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));

					if (phoneCount > 0) {
						// 获取和联系人绑定的电话信息
						Cursor phones = resolver.query(
								Phone.CONTENT_URI,// Uri
								null,// 字符串数组,列出想要获取的数据
								Phone.CONTACT_ID + " = " + contactId,// 条件
								null, // 字符串数组,条件中的？代表值
								null);// 排序
						while (phones.moveToNext()) {
							number = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							Log.d("TAG", "Number is : " + number);
							// Matches when the stored contact number occurs anywhere in the sender
							// address, so a sender of +861234567 matches a stored 1234567, since
							// lastIndexOf returns 3.
							if (num.lastIndexOf(number) != -1) {
								nm = name;
								// The inner cursor is closed before the labelled break leaves both
								// loops at once; the outer cursor is closed after the loop.
								phones.close();
								break contacts;
							}
						}
						phones.close();
					}
				}
				cursor.close();
				if (nm != null && nm.length() > 0) {
					String str = nm
							+ "发来短信，说："
							+ messages[i].getDisplayMessageBody();
					Log.d("额额", str);
					
					// state is only ever set to true here; when the preference is off, any earlier
					// state value is left as it is.
					if(isSetVoice){
				      editor.putBoolean("state",isSetVoice );
					  }
					editor.putString("note", str);
					editor.commit();
	
				} else {
					String num2 = messages[i].getOriginatingAddress() + "发来短信，说："
							+ messages[i].getDisplayMessageBody();
					if(isSetVoice){
					      editor.putBoolean("state",isSetVoice );
						  }
					editor.putString("note", num2);
					editor.commit();

				}
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
