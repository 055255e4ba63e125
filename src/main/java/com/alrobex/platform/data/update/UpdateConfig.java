/*
 * Reads the installed version from the package manager and remembers in preferences which version
 * has been opened. It also checks a plain-text update file on the base server. updateApp fetches
 * and parses that file on a pool thread, then compares versions in a runnable posted to the
 * caller's handler, so the dialog and the toast run on that handler's thread.
 */
package com.alrobex.platform.data.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.network.EnumNetRequestHttpType;
import com.alrobex.platform.network.NetVoiceClient;
import com.valnovia.android.Executable;
import com.valnovia.android.util.DialogUtil;
import com.valnovia.android.util.ThreadPoolFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本信息与升级检查。升级信息放在基础服务器的 update 路径下，每行一项（GBK）：
 * versionCode=2、versionName=1.1、url=下载地址、notes=说明
 */
public class UpdateConfig {

	/**
	 * Holds the versionCode that editFirstOpenCurrerVer last stored.
	 */
	private static final String FIRST_OPEN_KEY = "first_open_ver";

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// -1 when the package lookup fails.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 当前版本是否还没有确认过首次打开
	 */
	public static boolean isFirstOpen(Context context) {
		// The stored value defaults to -1, so this is true on the first launch and again once
		// after each version change. If the version lookup also fails, both sides are -1 and the
		// result is false.
		return SystemManagerStatic.getInstance().getSettingSharedPreferences().getInt(FIRST_OPEN_KEY, -1) != getVerCode(context);
	}

	public static void editFirstOpenCurrerVer(Context context) {
		SystemManagerStatic.getInstance().getSettingSharedPreferences().edit().putInt(FIRST_OPEN_KEY, getVerCode(context)).commit();
	}

	/**
	 * 在后台读取升级信息；有新版本时弹出升级对话框，确定后打开下载地址；手动检查且已是最新时提示
	 */
	public void updateApp(final Activity activity, final Handler handler, final boolean manual) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> info = new HashMap<String, String>();
				try {
					// A network or parse failure is only printed; info stays empty or partial, and
					// the handler step still runs.
					String content = new NetVoiceClient().getContent(SystemManagerStatic.getInstance().getGroomServer(EnumNetRequestHttpType.BASE_HTTP) + "/update");
					for (String line : content.split("\n")) {
						int pos = line.indexOf('=');
						// pos > 0 skips lines with no "=" and lines that start with one; only the
						// first "=" splits, so a url containing "=" keeps the rest of its text.
						if (pos > 0) {
							info.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int newCode = -1;
						try {
							// A missing or non-numeric versionCode leaves -1, so no dialog shows.
							// For example, with versionCode=5 and an installed code of 4 the
							// dialog opens; with 4 or no code and manual set to true, the toast
							// shows instead.
							newCode = Integer.parseInt(info.get("versionCode"));
						} catch (Exception e) {
						}
						if (newCode > getVerCode(activity)) {
							DialogUtil.show3MsgDialog(activity, "发现新版本：" + info.get("versionName"),
									info.get("notes") == null ? "" : info.get("notes"), "点击确定下载新版本", new Executable() {
										@Override
										public void execute() {
											// The url value is opened with ACTION_VIEW exactly as
											// it was read.
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.get("url"))));
										}

										@Override
										public String getButttonName() {
											return "确定";
										}
									});
						} else if (manual) {
							Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
