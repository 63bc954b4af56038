package com.dorvefen.persistence.common.util.helper;

import java.lang.reflect.Field;

public class ReflectionHelper {
	private ReflectionHelper() {}

	/**
	 * Declared or inherited, made accessible; null when there is none.
	 */
	public static Field getField(Class clz, String name) {
		for (Class c = clz; c != null; c = c.getSuperclass()) {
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

	public static Object getFieldValue(Object obj, String name) {
		Field field = obj == null ? null : getField(obj.getClass(), name);
		return field == null ? null : getFieldValue(obj, field);
	}

	public static Object getFieldValue(Object obj, Field field) {
		try {
			field.setAccessible(true);
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does nothing when the object has no such field.
	 */
	public static void setFieldValue(Object obj, String name, Object value) {
		Field field = obj == null ? null : getField(obj.getClass(), name);
		if (field != null) {
			try {
				field.set(obj, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String lowerInitial(String name) {
		return name == null || name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	public static String upperInitial(String name) {
		return name == null || name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Camel case to lower case with underscores: UserInfo gives user_info, userName gives user_name.
	 */
	public static String underlining(String name) {
		StringBuilder underlined = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i > 0) underlined.append('_');
				underlined.append(Character.toLowerCase(c));
			} else {
				underlined.append(c);
			}
		}
		return underlined.toString();
	}
}
