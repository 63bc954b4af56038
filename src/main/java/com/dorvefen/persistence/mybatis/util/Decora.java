/*
 * Builds MyBatis SQL fragments from condition operators: each constant pairs an expected value
 * count with a decorator that turns the values into text such as " IN (#{x}, #{x1}) ". Callers go
 * through full, which checks the count and then delegates. When a parameter map and name carrier
 * are given, binding transformers store each value in the map and emit a #{...} placeholder,
 * adding a type handler if one is registered for that carrier. Without them, the value's text is
 * inlined.
 */
package com.dorvefen.persistence.mybatis.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.type.TypeHandler;

public enum Decora {

	AS(1, new CommonDecorator(" AS ", CommonDecorator.rawTransformer)),
	DBQUOTE(1, new CommonDecorator("\"", CommonDecorator.rawTransformer, "", "\"")),
	ON(1, new CommonDecorator(" ON ", CommonDecorator.rawTransformer)),
	OR(null, new CommonDecorator(" (", CommonDecorator.rawTransformer, " OR ", ") ")),
	AND(null, new CommonDecorator(" (", CommonDecorator.rawTransformer, " AND ", ") ")),
	/**
	 * IS NULL and IS NOT NULL ignore their values, yet full still demands exactly one.
	 */
	ISNULL(1, new Decorator() {
		@Override
		public <V> String decorate(Map<String, Object> params, NameCarrier carrier, String suffix, V... values) {
			return " IS NULL ";
		}
	}),
	ISNOTNULL(1, new Decorator() {
		@Override
		public <V> String decorate(Map<String, Object> params, NameCarrier carrier, String suffix, V... values) {
			return " IS NOT NULL ";
		}
	}),
	BLANK(null, new CommonDecorator(" ", CommonDecorator.wrapTransformer, " ", "")),
	EQ(1, new CommonDecorator(" = ")),
	NE(1, new CommonDecorator(" != ")),
	GE(1, new CommonDecorator(" >= ")),
	LE(1, new CommonDecorator(" <= ")),
	GT(1, new CommonDecorator(" > ")),
	LT(1, new CommonDecorator(" < ")),

	LIKE(1, new CommonDecorator(" LIKE ", CommonDecorator.likeTransformer, "", "")),
	NOT_LIKE(1, new CommonDecorator(" NOT LIKE ", CommonDecorator.likeTransformer, "", "")),
	NATIVE_LIKE(1, new CommonDecorator(" LIKE ", CommonDecorator.wrapTransformer, "", "")),
	BETWEEN(2, new CommonDecorator(" BETWEEN ", CommonDecorator.wrapTransformer, " AND ", "")),
	IN(null, new CommonDecorator(" IN (", CommonDecorator.wrapTransformer, ", ", ") "));

	/**
	 * A null limit accepts one or more values; a number demands exactly that many.
	 */
	private Integer limit;
	private Decorator decorator;
	public Integer getLimit() {
		return limit;
	}
	public Decorator getDecorator() {
		return decorator;
	}
	Decora(Integer limit, Decorator decorator) {
		this.limit = limit;
		this.decorator = decorator;
	}

	/**
	 * Check the amount of arguments at the first, otherwise throw an exception.
	 */
	public<V> String full(Map<String, Object> params, NameCarrier carrier, String suffix, V... values) {
		// For example, BETWEEN with three values throws, IN with none throws, and IN with five
		// passes.
		if ((this.limit == null && values.length > 0) || (this.limit != null && values.length == this.limit)) {
			return decorator.decorate(params, carrier, suffix, values);
		} else {
			throw new ValuesNotMatchException(this.limit, this);
		}
	}

	/**
	 * With no params or carrier, binding transformers fall back to the value's text, so the values
	 * are written straight into the SQL.
	 */
	public<V> String simple(String suffix, V... values) {
		return this.full(null, null, suffix, values);
	}

	public static class ValuesNotMatchException extends RuntimeException {

		public ValuesNotMatchException(Integer limit, Decora decora) {
			super(MessageFormat.format("The amount of values does not match the limit of {0}.{1} [{2}]", 
					Decora.class.getName(),
					decora.toString(), 
					limit == null ? "limitless" : limit));
		}

	}

	public static abstract class Decorator {
		public abstract<V> String decorate(Map<String, Object> params, NameCarrier carrier, String suffix, V... values);
	}

	public static class CommonDecorator extends Decorator {

		public static Transformer wrapTransformer = new Transformer() {
			@Override
			public String transform(Map<String, Object> params, NameCarrier carrier, Object value, String suffix, int idx) {
				// Values after the first get their index appended to the name suffix so each binds
				// under its own key; BETWEEN on carrier "age" with no suffix binds #{age} and
				// #{age1}, giving " BETWEEN #{age} AND #{age1}".
				if (idx >= 1) {
					suffix = (suffix == null ? "" : suffix) + String.valueOf(idx);
				}
				return (params != null && carrier != null) ? Decora.wrap(params, carrier, suffix, value) : (value + "");
			}
		};

		/**
		 * Inlines the value text without binding; AS, ON, OR, AND and DBQUOTE use it.
		 */
		public static Transformer rawTransformer = new Transformer() {
			@Override
			public String transform(Map<String, Object> params, NameCarrier carrier, Object value, String suffix, int idx) {
				return value + "";
			}
		};

		/**
		 * Surrounds the value with % on both sides before binding, so LIKE matches it anywhere;
		 * NATIVE_LIKE binds the pattern as given.
		 */
		public static Transformer likeTransformer = new Transformer() {
			@Override
			public String transform(Map<String, Object> params, NameCarrier carrier, Object value, String suffix, int idx) {
				return wrapTransformer.transform(params, carrier, "%" + value + "%", suffix, idx);
			}
		};

		public interface Transformer {
			String transform(Map<String, Object> params, NameCarrier carrier, Object value, String suffix, int i);
		}

		protected String prefix;
		protected String joint;
		protected String suffix;

		protected Transformer transformer;

		public CommonDecorator(String prefix) {
			this(prefix, wrapTransformer, "", "");
		}

		public CommonDecorator(String prefix, Transformer transformer) {
			this(prefix, transformer, "", "");
		}

		public CommonDecorator(String prefix, Transformer transformer, String joint, String suffix) {
			this.prefix = prefix;
			this.transformer = transformer;
			this.joint = joint;
			this.suffix = suffix;
		}

		/**
		 * The suffix parameter shadows the field: the parameter only feeds parameter naming, while
		 * this.suffix closes the fragment. Null values are skipped, and if none remain the result
		 * is null. For IN with a and b and no map, the text builds up as " IN (a, b, ", the
		 * trailing joint is removed, and ") " is appended, giving " IN (a, b) ".
		 */
		@Override
		public<V> String decorate(Map<String, Object> params, NameCarrier carrier, String suffix, V... values) {
			if (values != null) {
				String mid = prefix;
				for (int i = 0; i < values.length; ++i) {
					if (values[i] != null) {
						mid += transformer.transform(params, carrier, values[i], suffix, i) + joint;
					}
				}
				return mid.equals(prefix) ? null : ((mid.substring(0, mid.length() - joint.length()) + this.suffix));
			} else {
				return null;
			}
		}

	}

	/**
	 * Shared static map from carrier keys to type handler class names, read by wrap when it builds
	 * a placeholder.
	 */
	private static Map<String, String> handlers = new HashMap<String, String>();

	public static void register(NameCarrier carrier, Class<? extends TypeHandler> handler) {
		if (carrier != null && handler != null) {
			handlers.put(carrier.toKey(), handler.getName());
		}
	}

	public static String handler4(NameCarrier carrier) {
		return handlers.get(carrier.toKey());
	}

	public static<V> String wrap(Map<String, Object> params, NameCarrier carrier, String suffix, V value) {
		if (params != null) {
			// The parameter name is the carried name plus suffix, while the type handler lookup
			// uses the carrier's key.
			return wrap(params, carrier.getCarriedName() + ((suffix == null) ? "" : suffix), value, handler4(carrier));
		} else {
			return value.toString();
		}
	}

	public static<V> String wrap(Map<String, Object> params, String name, V value) {
		return wrap(params, name, value, null);
	}

	public static<V> String wrap(Map<String, Object> params, String name, V value, String handler) {
		if (params != null) {
			// A later value bound under the same name replaces the earlier one in params.
			params.put(name, value);
			return "#{" + name + ((handler == null || handler.isEmpty()) ? "" : (", typeHandler=" + handler)) + "}";
		} else {
			return value.toString();
		}
	}

	public interface NameCarrier {

		String toKey();
		String getCarriedName();

	}

	public static class SimpleNameCarrier implements NameCarrier {

		private String name;

		public SimpleNameCarrier(String name) {
			this.name = name;
		}
		@Override
		public String toKey() {
			// Prefixing the class name keeps apart keys of different carrier classes that carry
			// the same name.
			return this.getClass().getName() + "-" + name;
		}
		@Override
		public String getCarriedName() {
			return name;
		}

	}

	public static class DecoraInitiator {

	}

}
