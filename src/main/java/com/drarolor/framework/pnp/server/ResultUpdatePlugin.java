/*
 * Downloads the chosen plugins and records them as installed. downloadPlugins fetches each plugin
 * flagged for download from rootUrl into files/plugin and maps its nameCode to the count returned
 * by the copy, or -1. serializableObject then writes a .config for each plugin with a positive
 * count, which the server reads as an installed plugin on its next load. downloadPlugins must run
 * before serializableObject, because downloadFileMap is only set there.
 */
package com.drarolor.framework.pnp.server;

import android.content.Context;

import com.drarolor.framework.util.IOUtilsEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultUpdatePlugin {
	private Context context;
	private List<Plugin> updatePlugins;
	private URL rootUrl;

	/**
	 * Stays null until downloadPlugins runs.
	 */
	private Map<String, Integer> downloadFileMap;

	public ResultUpdatePlugin(Context context, List<Plugin> updatePlugins) {
		this.context = context;
		this.updatePlugins  = updatePlugins;
	}

	public void setRootUrl(URL rootUrl) {
		this.rootUrl = rootUrl;
	}

	/**
	 * 下载插件
	 */
	public Map<String, Integer> downloadPlugins() {
		Map<String, Integer> result = new HashMap<String, Integer>();
		FileOutputStream fos = null;
		for (Plugin plugin : updatePlugins) {
			if (plugin.isDownload()) {
				String nameCode = plugin.getBean().getNameCode();
				File jarPath = new File(context.getFilesDir().getPath() + "/plugin", plugin.getJarFileName());
				// mkdir creates only the plugin directory itself, under the files directory.
				if (!jarPath.getParentFile().exists()) {
					jarPath.getParentFile().mkdir();
				}

				// Any old jar is removed before the new one is written under the same name.
				if (jarPath.exists()) {
					jarPath.delete();
				}

				try {
					fos = new FileOutputStream(jarPath);

					// The jar is fetched from rootUrl plus "/" plus the jar file name.
					int count = IOUtilsEx.copyUrl(rootUrl.toString() + "/" + plugin.getJarFileName(), fos);

					result.put(nameCode, count);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					// -1 marks a jar file that could not be opened for writing.
					result.put(nameCode, -1);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		downloadFileMap = result;

		return result;
	}

	/**
	 * 序列化对象
	 */
	public void serializableObject() {
		for (Plugin plugin : updatePlugins) {
			if (downloadFileMap.containsKey(plugin.getBean().getNameCode())) {
				int count = downloadFileMap.get(plugin.getBean().getNameCode());
				// A count of 0 or -1 writes no config, so the plugin is not treated as installed.
				if (count > 0) {
					String nameCode = plugin.getBean().getNameCode();
					File file = new File(context.getFilesDir().getPath() + "/plugin", nameCode + ".config");
					if (file.exists()) {
						file.delete();
					}
					ObjectOutput out = null;
					try {
						out = new ObjectOutputStream(new FileOutputStream(file));
						// The state is set to NORMAL before writing, so the saved config records
						// the plugin as installed.
						plugin.setPluginState(Plugin.NORMAL_STATE);
						out.writeObject(plugin);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	public List<Plugin> getPlugins() {
		return updatePlugins;
	}

	/**
	 * 更改下载状态
	 */
	public void downloadState(Plugin plugin, boolean download) {
		// Plugins outside this update list are left unchanged.
		if (updatePlugins.contains(plugin)) {
			plugin.setDownload(download);
		}
	}
}
