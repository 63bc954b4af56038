/*
 * Builds and rewrites Redis keys of the form prefix:subfix:id, with ':' as the separator.
 * Instances are cached per prefix in a static map, so equal prefixes share one object. enkey
 * composes keys, idOf takes the text after the last separator, and rekey combines the two to move
 * an id under this prefix.
 */
package com.dorvefen.persistence.redis.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyMarshaller {

	private static Character SPLITOR = ':';

	private static Map<String, KeyMarshaller> marshallers = new HashMap<String, KeyMarshaller>();

	private String prefix;

	private KeyMarshaller(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Lazy get-or-create: the first call for a name stores the instance that later calls reuse.
	 */
	private static KeyMarshaller pick(String name) {
		KeyMarshaller marshaller = marshallers.get(name);
		if (marshaller == null) {
			marshaller = new KeyMarshaller(name);
			marshallers.put(name, marshaller);
		}
		return marshaller;
	}

	public static KeyMarshaller getInstance(Class<?> clz) {
		// Keyed by simple name, so same-named classes in different packages share one marshaller.
		return pick(clz.getSimpleName());
	}

	public static KeyMarshaller getInstance(String prefix) {
		return pick(prefix);
	}

	public static char Splitor() {
		return SPLITOR;
	}

	/**
	 * Null ids are skipped, and the result is a set, so duplicate ids collapse into one key.
	 */
	public<T> Set<String> enkeys(String subfix, Collection<T> ids) {
		Set<String> keys = new HashSet<String>();
		if (ids != null) {
			Iterator<T> it = ids.iterator();
			while (it.hasNext()) {
				T t = it.next();
				if (t != null) {
					keys.add(enkey(subfix, t.toString()));
				}
			}
		}
		return keys;
	}

	public String enkey(String id) {
		return fix(prefix, id);
	}

	public String enkey(String subfix, String id) {
		// With prefix "User", enkey("name", "42") gives "User:name:42".
		return fix(prefix, fix(subfix, id));
	}

	public Set<String> rekeys(String refix, Collection<String> keys) {
		Set<String> newKeys = new HashSet<String>();
		if (keys != null) {
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String t = it.next();
				if (t != null && !t.isEmpty()) {
					newKeys.add(rekey(refix, t));
				}
			}
		}
		return newKeys;
	}

	public String rekey(String key) {
		return enkey(idOf(key));
	}

	public String rekey(String refix, String key) {
		return enkey(refix, idOf(key));
	}

	/**
	 * Scans back to the last ':', so "User:name:42" gives "42". A key without a separator comes
	 * back whole because i stops at -1, and a null or empty key gives "".
	 */
	public String idOf(String key) {
		if (key != null && !key.isEmpty()) {
			int i;
			for (i = key.length() - 1; i >= 0 && !(key.charAt(i) == SPLITOR.charValue()); --i)
				;
			return key.substring(i + 1);
		}
		return "";
	}

	/**
	 * Null or empty parts are dropped rather than doubling the separator: fix("User", "") is
	 * "User", fix("", "7") is "7", and fix("User", "7") is "User:7".
	 */
	private String fix(String prefix, String suffix) {
		if (prefix != null && !prefix.isEmpty()) {
			return (suffix != null && !suffix.isEmpty()) ? new StringBuilder(prefix).append(SPLITOR).append(suffix).toString() : prefix;
		} else {
			return suffix;
		}
	}
}
