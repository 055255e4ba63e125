/*
 * Stores string key-value pairs for a KeyValueStore user in a private SharedPreferences file, one
 * file per namespace. Puts are only staged in one shared editor and reach storage when commit is
 * called, while remove and removeAll commit at once.
 */
package com.alrobex.platform.data.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvidex.addrbk.repo.KeyValueStore;

public class AppIndexHandle implements KeyValueStore {
	
	private SharedPreferences share;
	private SharedPreferences.Editor share_editor;
	
	private Context context;
	
	public AppIndexHandle(Context context, String namespace) {
		this.context = context;
		setNamespace(namespace);
	}
	
	@Override
	public void setNamespace(String namespace) {
		// A null or empty namespace falls back to a fixed default file name; switching namespace
		// replaces the editor, so puts staged on the old one and not committed are lost.
		String name = ( namespace==null || "".equals(namespace) ) ? "share_app_index_lump" : namespace;
		this.share = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.share_editor = this.share.edit();
	}

	@Override
	public void put(String key, String value) {
		 this.share_editor.putString(key, value);
	}

	@Override
	public String get(String key) {
		// A missing key reads as an empty string, never null.
		return this.share.getString(key, "");
	}

	@Override
	public void remove(String key) {
		try {
			this.share_editor.remove(key);
			this.share_editor.commit();
		} catch (Exception e) {
			Log.d("mytag", "移除key:"+key+"移除");
		}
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
