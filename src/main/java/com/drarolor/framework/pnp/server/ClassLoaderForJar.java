/*
 * Loads classes from a plugin file through a DexClassLoader, then creates them or calls into them
 * by reflection. Each invoke builds a fresh instance through a constructor taking a Context.
 */
package com.drarolor.framework.pnp.server;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClassLoaderForJar {
	public static final String TAG = "ClassLoaderForJar";
	
	private DexClassLoader dcl;
	private Context context;

	public ClassLoaderForJar(File jarFile, Context context) {
		this.context = context;
		File optimizedDexOutputPath = context.getDir("outdex", Context.MODE_PRIVATE);
		// Optimized dex output goes to the app-private directory named outdex, and the app's class
		// loader is the parent, so loaded classes can resolve app types.
		dcl = new DexClassLoader(jarFile.toString(), optimizedDexOutputPath.getAbsolutePath(), null, context.getClassLoader());
	}
	
	public Object invoke(String className, String methodName, String[] params)
			throws IllegalAccessException, InstantiationException,
			IllegalArgumentException, InvocationTargetException,
			ClassNotFoundException, SecurityException, NoSuchMethodException {
		if (dcl != null) {
			Class<?> cls = dcl.loadClass(className);
			if(methodName == null || methodName.length() == 0) {
				// 未指定方法时只用Context构造对象并返回
				return cls.getConstructor(Context.class).newInstance(context);
			} else {
				Method method = cls.getMethod(methodName, String[].class);
				if (method != null) {
					Constructor constructor = cls.getDeclaredConstructor(new Class[] {Context.class});
					if (constructor != null) {
						Object newObj = constructor.newInstance(context);
						// Casting the array to Object passes it as the single String[] argument
						// instead of spreading it as varargs.
						return method.invoke(newObj, (Object) params);
					}
				}
			}
 		}
		 
		return null;
	}

}
