package com.dorvefen.persistence.common.util.helper;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class ReflectionHelper {
	private ReflectionHelper() {}

	/**
	 * Declared or inherited, made accessible; null when there is none.
	 */
	public static Field getField(Class clz, String name) {
		Field field = ReflectionUtils.findField(clz, name);
		if (field != null) {
			ReflectionUtils.makeAccessible(field);
		}
		return field;
	}

	public static Object getFieldValue(Object obj, String name) {
		Field field = obj == null ? null : getField(obj.getClass(), name);
		return field == null ? null : getFieldValue(obj, field);
	}

	/**
	 * The field must be accessible already, as those of getField and of the definitions are.
	 */
	public static Object getFieldValue(Object obj, Field field) {
		try {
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
		return StringUtils.uncapitalize(name);
	}

	public static String upperInitial(String name) {
		return StringUtils.capitalize(name);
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
