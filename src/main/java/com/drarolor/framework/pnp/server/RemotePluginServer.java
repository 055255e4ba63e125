/*
 * Keeps a catalog of plugins, read from an XML description at the update URL, and checks it
 * against plugins saved under the app's files/plugin directory. Each constructor starts the parse.
 * When the parse callback fires, it reads local configs into usePlugins, gives each catalog entry
 * a state, builds one jar class loader per local plugin, and notifies the listener (posted through
 * the handler if one was given). startPlugin calls a plugin's start method through its loader.
 * checkUpdatePlugin gathers entries still to be downloaded, and refresh clears everything and
 * repeats the load.
 */
package com.drarolor.framework.pnp.server;

import android.content.Context;
import android.os.Handler;

import com.drarolor.framework.util.AppConfig;
import com.drarolor.framework.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemotePluginServer<T> {
	public static final String TAG = "RemotePluginServer";

	private Context context;
	private Handler handler;
	private ILoaderComplete loaderComplete;

	/**
	 * Keys are the Plugin objects from usePlugins, so startPlugin finds a loader only for a plugin
	 * matching one of them.
	 */
	private Map<Plugin, ClassLoaderForJar> classLoaderForJarMap = new HashMap<Plugin, ClassLoaderForJar>();

	/**
	 * Catalog from the XML, replaced only when the parse returns a non-empty list.
	 */
	private List<Plugin> plugins = new ArrayList<Plugin>();
	/**
	 * Locally installed plugins: those whose .config deserializes and whose jar file exists.
	 */
	private List<Plugin> usePlugins = new ArrayList<Plugin>();

	private boolean initialize = false;

	private URL rootUrl;

	public RemotePluginServer(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		try {
			this.rootUrl = new URL(AppConfig.HTTP_URL_UPDATE_PLUGIN);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		initLoadPlugin();
	}

	public RemotePluginServer(Context context, Handler handler, URL updatePluginUrl) {
		this.context = context;
		this.handler = handler;
		this.rootUrl = updatePluginUrl;

		initLoadPlugin();
	}

	/**
	 * The listener is only called if it is set by the time the parse callback runs.
	 */
	public void setCompleteListener(ILoaderComplete lc) {
		this.loaderComplete = lc;
	}

	private void initLoadPlugin() {
		loadXmlPlugins();
	}

	/**
	 * 通过XML获取插件信息
	 */
	private void loadXmlPlugins() {
		PluginXmlParse pxp = new PluginXmlParse(rootUrl);
		pxp.startParse(new IXmlParseFinish() {

			@Override
			public void onFinish(List<Plugin> xmlPlugins) {
				// A null or empty parse result keeps the current list, which is empty after
				// refresh.
				if (xmlPlugins != null && xmlPlugins.size() > 0)
					plugins = xmlPlugins;

				// analysePlugins must run first because it fills usePlugins, which loadLocal
				// iterates.
				analysePlugins();
				loadLocal();

				initialize = true;

				if (loaderComplete != null) {
					if (handler != null) {
						// Posting delivers onComplete on the handler's thread instead of the
						// thread running the callback.
						handler.post(new Runnable(){
							@Override
							public void run() {
								loaderComplete.onComplete(usePlugins);
							}
						});
					} else {
						loaderComplete.onComplete(usePlugins);
					}
				}
			}

		});
	}

	/**
	 * 分析插件状态
	 */
	private void analysePlugins() {
		readLocalPlugins();

		for (int i = 0; i < plugins.size(); i++) {
			// Example: local version 3 and catalog version 4 gives DOWNLOAD_UPDATE; equal versions
			// stay DEFAULT and become NORMAL below; a plugin not found locally stays DEFAULT,
			// which checkUpdatePlugin treats as needing download.
			int state = Plugin.DEFAULT_STATE;

			String nameCode = plugins.get(i).getBean().getNameCode();

			boolean existLocal = false;
			boolean existUpdate = false;

			// 判断本地是否存在
			for (int j = 0; j < usePlugins.size(); j++) {
				if (nameCode.equals(usePlugins.get(j).getBean().getNameCode())) {
					existLocal = true;

					// 判断版本号
					int sVersionCode = usePlugins.get(j).getBean().getVersionCode();
					int vVersionCode = plugins.get(i).getBean().getVersionCode();
					if (vVersionCode > sVersionCode) {
						existUpdate = true;
					}

					if (existUpdate) {
						state = Plugin.DOWNLOAD_UPDATE_STATE;// 版本不同需更新
					}

					break;
				}
			}

			Timestamp ts = plugins.get(i).getBean().getLiveTimestamp();
			if (ts != null) {
				// 判断如果有可启用时间，必须在过了该时间以后，才可启用
				if (!ts.before(new Date())) {
					state = Plugin.INVALID_STATE;// 可启用时间不在当前时间之前
				}
			}

			// The expiry check is skipped once the entry is already invalid.
			if (state != Plugin.INVALID_STATE) {
				ts = plugins.get(i).getBean().getLoseTimestamp();
				if (ts != null) {
					// 判断如果有失效时间，必须在过了该时间以前，才可启用
					if (!ts.after(new Date())) {
						state = Plugin.INVALID_STATE;// 已经过了失效时间
					}
				}
			}

			// Only a local plugin with no pending update and no time restriction is marked NORMAL.
			if (existLocal && state == Plugin.DEFAULT_STATE) {
				plugins.get(i).setPluginState(Plugin.NORMAL_STATE);
			} else {
				plugins.get(i).setPluginState(state);
			}
		}
	}

	/**
	 * 读取本地插件
	 */
	private void readLocalPlugins() {
		File file = new File(context.getFilesDir().getPath() + "/plugin");
		if (file.isDirectory()) {

			FileFilter configFilter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".config");
				}

			};

			// Only .config files are read; jar files in the same directory are skipped here.
			File[] listFiles = file.listFiles(configFilter);
			for (File configFile : listFiles) {
				// A config that can't be read is skipped; the others still load.
				try {
					ObjectInputStream ois = new ObjectInputStream(new FileInputStream(configFile));
					// 读取插件
					Object obj = ois.readObject();
					ois.close();
					if (obj instanceof Plugin) {
						Plugin plugin = (Plugin) obj;
						// The jar is found by the file name stored in the config, so a config
						// whose jar is gone is not installed.
						File jarPath = new File(context.getFilesDir().getPath() + "/plugin", plugin.getJarFileName());

						// 判断文件是否存在,不存在则不加载
						if (jarPath.exists()) {
							usePlugins.add(plugin);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载本地插件列表
	 */
	private void loadLocal() {
		for (Plugin u : usePlugins) {
			Log.d(TAG, "Load plugin dx:" + u.getJarFileName() + "," + u.getBean().getNameCode());
			File jarPath = new File(context.getFilesDir().getPath() + "/plugin", u.getJarFileName());
			// 判断文件是否存在,不存在则不加载
			if (jarPath.exists()) {
				// One loader per plugin, built from that plugin's own jar file.
				classLoaderForJarMap.put(u, new ClassLoaderForJar(jarPath, context));
			}
		}
	}

	/**
	 * 移除本地插件
	 */
	private void removeLocal(Plugin plugin) {
		if (plugin != null && usePlugins.contains(plugin)) {
			// The config is named nameCode plus .config, the same scheme used when configs are
			// written after download.
			File file = new File(context.getFilesDir().getPath() + "/plugin", plugin.getBean().getNameCode() + ".config");
			File jarPath = new File(context.getFilesDir().getPath() + "/plugin", plugin.getJarFileName());

			if (file.exists()) {
				file.delete();
			}

			if (jarPath.exists()){
				jarPath.delete();
			}
		}
	}

	/**
	 * 启动本地插件
	 */
	@SuppressWarnings("unchecked")
	public T startPlugin(Plugin plugin, String ... initParams) {
		// A plugin with no loader, or one whose invocation throws, yields null.
		if (classLoaderForJarMap.containsKey(plugin)) {
			ClassLoaderForJar clfj = classLoaderForJarMap.get(plugin);
			try {
				// Start class and method names come from the plugin's bean, and initParams are
				// passed through unchanged.
				return (T)clfj.invoke(plugin.getBean().getStartClass(), plugin.getBean().getStartMethod(), initParams);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 检查插件是否有更新
	 */
	public ResultUpdatePlugin checkUpdatePlugin() {
		List<Plugin> updatePlugins = new ArrayList<Plugin>();
		for (Plugin plugin : plugins) {
			int state = plugin.getPluginState();
			// NORMAL and INVALID entries are left out, so only missing or outdated, currently
			// valid plugins are offered.
			if (state == Plugin.DEFAULT_STATE || state == Plugin.DOWNLOAD_UPDATE_STATE) {
				updatePlugins.add(plugin);
			}
		}

		ResultUpdatePlugin rup = new ResultUpdatePlugin(this.context, updatePlugins);
		rup.setRootUrl(rootUrl);
		return rup;
	}

	/**
	 * 刷新插件配置信息
	 */
	public void refresh() {
		// Clearing usePlugins is needed because readLocalPlugins only appends to it, so reloading
		// would otherwise add duplicates.
		classLoaderForJarMap.clear();
		plugins.clear();
		usePlugins.clear();

		initLoadPlugin();
	}

}
