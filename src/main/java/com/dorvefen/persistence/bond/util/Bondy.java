/*
 * Maps each abstract method of an interface to the public methods of one or more classes that can
 * stand in for it, matched by name, parameter types and a compatible return type. bond does the
 * matching and keeps matches in insertion order; bondOne runs it in strict mode for a single class
 * and flattens the result to a one-to-one map.
 */
package com.dorvefen.persistence.bond.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Bondy {

    /**
     * Keeps the single method matched per interface method; a null interface gives null.
     */
    public static final Map<Method, Method> bondOne(Class interfaceClass, Class implClass) {
        MultiValueMap<Method, Method> multi = bond(true, interfaceClass, implClass);
        return multi == null ? null : multi.toSingleValueMap();
    }

    public static final MultiValueMap<Method, Method> bond(boolean strict, Class interfaceClass, Class... implClass) {
        if (interfaceClass == null || implClass == null) {
            return null;
        }
        MultiValueMap<Method, Method> bond = new LinkedMultiValueMap<>();
        for (Method method : interfaceClass.getMethods()) {
            // Only abstract methods are matched; default and other non-abstract methods are
            // skipped.
            if ((method.getModifiers() & Modifier.ABSTRACT) == 0) {
                continue;
            }
            for (Class impl : implClass) {
                Method implMethod = null;
                try {
                    implMethod = impl.getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // the implementation simply lacks this method
                }
                // The return check accepts covariant returns: an interface method returning Number
                // matches an implementation returning Integer, but not the reverse.
                if (implMethod != null
                        && method.getReturnType().isAssignableFrom(implMethod.getReturnType())) {
                    // With several classes, strict mode throws as soon as a second class also
                    // provides the same interface method.
                    if (strict && bond.get(method) != null && !bond.get(method).isEmpty()) {
                        throw new MethodAlreadyBondException(method, implMethod);
                    }
                    bond.add(method, implMethod);
                }
            }
        }
        return bond;
    }

    public static class MethodAlreadyBondException extends RuntimeException {

        public MethodAlreadyBondException(Method bonding, Method target) {
            super(MessageFormat.format(
                    "Cannot bond method[{0}#{1}], because the target method[{2}#{3}]" +
                            " has already been bonded!",
                    bonding == null ? "" : bonding.getDeclaringClass().getName(),
                    bonding == null ? "" : bonding.getName(),
                    target == null ? "" : target.getDeclaringClass().getName(),
                    target == null ? "" : target.getName()));
        }
    }
}
