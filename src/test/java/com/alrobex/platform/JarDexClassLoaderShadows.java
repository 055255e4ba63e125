package com.alrobex.platform;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host's part of loading a plug-in: where a device loads the dex of a jar, this host loads
 * its Java classes. Registered for every test in robolectric.properties.
 */
public class JarDexClassLoaderShadows {

	@Implements(BaseDexClassLoader.class)
	public static class ShadowBaseDexClassLoader {
		protected URLClassLoader jar;

		@Implementation
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			if (jar == null) {
				throw new ClassNotFoundException(name);
			}
			return jar.loadClass(name);
		}
	}

	@Implements(DexClassLoader.class)
	public static class ShadowDexClassLoader extends ShadowBaseDexClassLoader {
		@Implementation
		protected void __constructor__(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent)
				throws Exception {
			jar = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, parent);
		}
	}
}
