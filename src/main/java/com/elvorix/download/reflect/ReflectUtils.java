package com.elvorix.download.reflect;

/**
 * Field access by name for the class-loader helpers.
 */
public final class ReflectUtils {
	/**
	 * Same lookup as ReflectFields: superclasses are searched and a missing name throws
	 * IllegalArgumentException.
	 */
	public static Object getField(Object target, String name) throws IllegalAccessException {
		return ReflectFields.getFieldValue(target, name);
	}

	public static void setField(Object target, String name, Object value) throws IllegalAccessException {
		ReflectFields.setFieldValue(target, name, value);
	}
}
