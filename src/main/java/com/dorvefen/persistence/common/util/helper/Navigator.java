/*
 * Reflection helpers for MyBatis setups. explore unwraps plugin and JDK proxy layers until it
 * reaches an instance of the wanted type. exploreParam picks a typed value out of a parameter
 * object or out of a parameter map's values. exploreGenericTypes reads the type arguments that a
 * class gives a generic interface.
 */
package com.dorvefen.persistence.common.util.helper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.ibatis.plugin.Plugin;

public class Navigator {
    private Navigator () {}

    @SuppressWarnings("unchecked")
	public static <T> T explore(Object obj, Class<T> t){
        if(t.isInstance(obj)){
            return (T) obj;
        }
        if(Plugin.class.isInstance(obj)){
            // A Plugin wraps a target, so the search goes into its target field, while a proxy
            // goes into its handler. The two steps alternate until a match is found or neither
            // applies.
            return explore(ReflectionHelper.getFieldValue(obj, "target"), t);
        }
        if (Proxy.isProxyClass(obj.getClass())) {
            return explore(Proxy.getInvocationHandler(obj), t);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
	public static <T> T exploreParam(Object param, Class<T> t){
        if(param == null){
            return null;
        }
        if(param instanceof Map) {
            Map<String, Object> params = (Map<String, Object>) param;
            // The first instance in the map's iteration order wins, and the map itself is never
            // matched against t.
            for(Object p : params.values()){
            	if(t.isInstance(p)){
            		return (T) p;
            	}
            }
        } else {
        	if(t.isInstance(param)){
        		return (T) param;
        	}
        }
        return null;
    }
    
    public static Type [] exploreGenericTypes(Class clz, Class rawType){
    	Type[] generic = clz.getGenericInterfaces();
    	if(generic == null || generic.length == 0){
    		return null;
    	}
    	for(Type type : generic){
    		if(type instanceof ParameterizedType){
    			Type paramRawType = ((ParameterizedType) type).getRawType();
    			if(paramRawType instanceof Class){
    				// Only interfaces declared directly on clz are checked. For example, a class
    				// declared as implementing Comparable<Foo>, asked for Comparable, gives [Foo].
    				if(rawType.isAssignableFrom((Class) paramRawType)){
    					return ((ParameterizedType) type).getActualTypeArguments();
    				}
    			}
    		}
    	}
    	return null;
    }
}
