/*
 * Indexes the device's contacts by display name into the app-wide address book and turns name
 * searches into lists of phone numbers. Building the index starts on a private single thread as
 * soon as the object is created, so searches made before it completes see only what is already
 * indexed. searchPhone asks the address book for matching contact ids, then reads each contact's
 * phone rows from the contacts provider, optionally keeping only numbers that fit a regular
 * expression.
 */
package com.alrobex.platform.data.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.ralvidex.addrbk.repo.DefaultAddressBook;
import com.ralvidex.addrbk.repo.SearchResult;
import com.alrobex.platform.SystemManagerStatic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ContactsSearch {
	private static final String TAG = "LinkmanSearch";

	private Context context = null;
	
	/**
	 * One worker thread, so repeated startCreateIndex calls run one after another rather than
	 * overlapping.
	 */
	private ExecutorService singleThread = null;
	
	public ContactsSearch(Context ctx) {
		this.context = ctx;
		this.singleThread = Executors.newSingleThreadExecutor();
		this.startCreateIndex();
	}
	
	public void startCreateIndex() {
		final DefaultAddressBook addressBook = SystemManagerStatic.getInstance().getDefaultAddressBook();
		singleThread.execute(new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = context.getContentResolver();
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				List<String[]> contacts = new ArrayList<String[]>();
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					
					// The timing covers only building the pair, not reading the cursor.
					long beginDate = System.currentTimeMillis();
					String[] linkman = new String[]{ contactId, contactName };
					contacts.add(linkman);
					long endDate = System.currentTimeMillis();
					
					Log.d(TAG, "增加联系人ID:"+linkman[0]+",名称:"+linkman[1]+",读取联系人总共消耗:"+(endDate-beginDate)+"毫秒时间");
				}
				addressBook.index(contacts);
				cursor.close();
			}
		});
	}
	
	public PhoneNumSearchResults searchPhone(String search, String numFilterExpression) {
		Pattern pattern = null;
		// A null, empty or invalid expression leaves pattern null, which turns filtering off.
		if (numFilterExpression != null && numFilterExpression.length() > 0) {
			try {
				pattern = Pattern.compile(numFilterExpression);
			} catch (Exception e) {
			}
		}
		
		PhoneNumSearchResults pnsr = new PhoneNumSearchResults();
		DefaultAddressBook addressBook = SystemManagerStatic.getInstance().getDefaultAddressBook();
		SearchResult searchResult = addressBook.search(search);
		//返回当前搜索的精确度
		pnsr.setAccurate(searchResult.isAccurate());
		ContentResolver cr = this.context.getContentResolver();
		List<PhoneInfoEntity> phoneInfos = new ArrayList<PhoneInfoEntity>();
		for (String contactId : searchResult.getHitIds()) {
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			// Numbers are stored with spaces removed and the Set keeps each once; the contact's
			// name is taken from its last phone row.
			Set<String> phoneNums = new HashSet<String>();
			String displayName = "";
			while (phone.moveToNext()) {
				displayName = phone.getString(phone.getColumnIndex("display_name"));
				String strPhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				boolean found = false;
				for (String phoneNum : phoneNums) {
					if (phoneNum.equals(strPhoneNumber)) {
						found = true;
						break;
					}
				}
				if (!found) {
					if (pattern != null) {
						try {
							// The whole space-stripped number must match, e.g. 1\d{10} keeps "138
							// 1234 5678" as 13812345678 but drops 010-1234567.
							if (pattern.matcher(strPhoneNumber.replaceAll(" ", "")).matches()) {
								phoneNums.add(strPhoneNumber.replaceAll(" ", ""));
								Log.d(TAG, "1找到联系人信息 姓名:"+displayName +",号码:" + strPhoneNumber);
							}
						} catch (Exception e) {
							// A number whose matching throws is kept as if no filter were set.
							phoneNums.add(strPhoneNumber.replaceAll(" ", ""));
							Log.d(TAG, "2找到联系人信息 姓名:"+displayName +",号码:" + strPhoneNumber);
						}
					} else {
						phoneNums.add(strPhoneNumber.replaceAll(" ", ""));
						Log.d(TAG, "3找到联系人信息 姓名:"+displayName + ",号码:" + strPhoneNumber);
					}
				}
			}
			phone.close();
			// A contact with no phone rows keeps an empty name and adds nothing; otherwise each
			// kept number becomes one entry under that name.
			if (displayName.length() > 0) {
				for (String phoneNum : phoneNums) {
					PhoneInfoEntity entity = new PhoneInfoEntity();
					entity.setName(displayName);
					entity.setPhoneNum(phoneNum);
					phoneInfos.add(entity);
				}
			}
		}
		pnsr.setPhones(phoneInfos);
		return pnsr;
	}
	
}
