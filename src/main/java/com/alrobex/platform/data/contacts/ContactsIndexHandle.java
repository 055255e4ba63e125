/*
 * Persists string key-value pairs for the contacts index in a private SharedPreferences file named
 * by the namespace, falling back to a default name when it is null or empty. put only stages a
 * change until commit is called; remove and removeAll commit immediately, and get yields an empty
 * string for a missing key.
 */
package com.alrobex.platform.data.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvidex.addrbk.repo.KeyValueStore;

public class ContactsIndexHandle implements KeyValueStore {
	
	private SharedPreferences share;
	private SharedPreferences.Editor share_editor;

	private Context context;
	
	public ContactsIndexHandle(Context context, String namespace) {
		this.context = context;
		setNamespace(namespace);
	}
	
	@Override
	public void setNamespace(String namespace) {
		String name = ( namespace==null || "".equals(namespace) ) ? "share_linkman_index_lump" : namespace;
		this.share = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.share_editor = this.share.edit();
	}

	@Override
	public void put(String key, String value) {
		 this.share_editor.putString(key, value);
	}

	@Override
	public String get(String key) {
		return this.share.getString(key, "");
	}

	@Override
	public void remove(String key) {
		this.share_editor.remove(key);
		this.share_editor.commit();
	}

	@Override
	public void commit() {
		this.share_editor.commit();
	}

	@Override
	public void removeAll() {//当前的命名空间内的文件权移除
		this.share_editor.clear();
		this.share_editor.commit();
	}
	
}
