package com.obnotix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers. Field lookups search the class and its superclasses and reach private
 * fields.
 */
public final class Reflections {

	private Reflections() {
	}

	/**
	 * First type argument of the generic superclass, e.g. User for
	 * {@code UserDao extends EntityDaoSupport<User, Long>}. Raw, so that callers may assign or cast
	 * it to their own Class&lt;T&gt;.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getSuperClassGenericType(Class<?> clazz) {
		return getSuperClassGenericType(clazz, 0);
	}

	/**
	 * Type argument at the 0-based index of the generic superclass. A raw superclass (such as a
	 * proxy subclass) is skipped for the next one up. Object.class when no argument is found or it
	 * is not a class.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getSuperClassGenericType(Class<?> clazz, int index) {
		Type type = null;
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				break;
			}
		}
		if (!(type instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] args = ((ParameterizedType) type).getActualTypeArguments();
		if (index < 0 || index >= args.length) {
			return Object.class;
		}
		Type arg = args[index];
		if (arg instanceof ParameterizedType) {
			arg = ((ParameterizedType) arg).getRawType();
		}
		return arg instanceof Class ? (Class<?>) arg : Object.class;
	}

	/**
	 * Whether the class or a superclass declares the field.
	 */
	public static boolean isField(Class<?> clazz, String fieldName) {
		return getAccessibleField(clazz, fieldName) != null;
	}

	/**
	 * The field declared by the class or a superclass, made accessible; null when absent.
	 */
	public static Field getAccessibleField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		return null;
	}

	/**
	 * Reads the field directly, bypassing getters.
	 * 
	 * @throws IllegalArgumentException when the field does not exist
	 */
	public static Object getFieldValue(Object obj, String fieldName) {
		Field field = requireField(obj, fieldName);
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the field directly, bypassing setters.
	 * 
	 * @throws IllegalArgumentException when the field does not exist or the value does not fit
	 */
	public static void setFieldValue(Object obj, String fieldName, Object value) {
		Field field = requireField(obj, fieldName);
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Instance fields of the class, then of each superclass up to Object, each class's fields in
	 * getDeclaredFields order. Static fields are left out.
	 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field requireField(Object obj, String fieldName) {
		Assert.notNull(obj, "object must not be null");
		Field field = getAccessibleField(obj.getClass(), fieldName);
		if (field == null) {
			throw new IllegalArgumentException("No field " + fieldName + " in " + obj.getClass().getName());
		}
		return field;
	}
}
