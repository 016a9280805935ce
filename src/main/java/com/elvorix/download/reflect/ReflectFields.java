/*
 * Finds a declared field, private ones included, by walking from the given class up through its
 * superclasses, and makes it accessible. requireField turns a missing field into an
 * IllegalArgumentException naming the field and class, and the get and set helpers build on it.
 */
package com.elvorix.download.reflect;

import java.lang.reflect.Field;

/**
 * Field access by name, searching the class and its superclasses.
 */
public final class ReflectFields {
	public static Field findField(Class type, String name) {
		// The nearest class wins, so a subclass field hides a superclass field with the same name.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Field requireField(Object target, String name) {
		Field field = findField(target.getClass(), name);
		if (field == null) {
			throw new IllegalArgumentException("no field " + name + " in " + target.getClass().getName());
		}
		return field;
	}

	public static Object readField(Object target, String name, boolean force) throws IllegalAccessException {
		Field field = requireField(target, name);
		// With force false, accessibility is turned back off, so reading a private field then
		// throws IllegalAccessException.
		field.setAccessible(force);
		return field.get(target);
	}

	public static Object getFieldValue(Object target, String name) throws IllegalAccessException {
		return requireField(target, name).get(target);
	}

	public static void setFieldValue(Object target, String name, Object value) throws IllegalAccessException {
		requireField(target, name).set(target, value);
	}
}
