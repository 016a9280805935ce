/*
 * Finds a method by name and parameter count, walking from the class up through its superclasses,
 * makes it accessible and invokes it. A static call passes a null receiver; an instance call
 * searches from the target's runtime class. A search that finds nothing throws
 * NoSuchMethodException.
 */
package com.elvorix.download.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name and argument count, searching the class and its superclasses.
 */
public final class ReflectMethods {
	private static Method findMethod(Class type, String name, int argc) throws NoSuchMethodException {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// Parameter types are not compared, so among overloads with the same count the
				// first one getDeclaredMethods lists is used; subclass methods are checked before
				// superclass ones.
				if (method.getName().equals(name) && method.getParameterTypes().length == argc) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	public static Object invokeStatic(Class type, String name, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return findMethod(type, name, args.length).invoke(null, args);
	}

	public static Object invoke(Object target, String name, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return findMethod(target.getClass(), name, args.length).invoke(target, args);
	}
}
