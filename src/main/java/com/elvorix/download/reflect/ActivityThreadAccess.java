package com.elvorix.download.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * The process's ActivityThread, which keeps the live Resources before API 19.
 */
public final class ActivityThreadAccess {
	/**
	 * Looked up by name because the class is not part of the public SDK; reflection failures pass
	 * to the caller.
	 */
	public static Object currentActivityThread()
			throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return ReflectMethods.invokeStatic(Class.forName("android.app.ActivityThread"), "currentActivityThread");
	}
}
