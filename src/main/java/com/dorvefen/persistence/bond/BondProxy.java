/*
 * Serves as the invocation handler behind a proxy, forwarding each interface method to a method of
 * another object. invoke answers Object's methods itself. For any other method it takes the first
 * method bonded to it. It then calls that method on a value in targets that is an instance of the
 * method's declaring class, trying them in the map's iteration order.
 */
package com.dorvefen.persistence.bond;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.springframework.util.MultiValueMap;

/**
 * Answers each interface method with the first method it is bonded to, run on the target that is
 * an instance of that method's declaring class.
 */
public class BondProxy implements InvocationHandler {
    /**
     * Maps each proxied interface method to the methods that can answer it.
     */
    private MultiValueMap<Method, Method> bond;
    /**
     * The objects that bonded methods can be invoked on.
     */
    private Map<Class, Object> targets;

    public BondProxy(MultiValueMap<Method, Method> bond, Map<Class, Object> targets) {
        this.bond = bond;
        this.targets = targets;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered from the proxy's identity, so they need no
        // bond and reach no target.
        if (Object.class.equals(method.getDeclaringClass())) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // toString gives the name of the proxy's first interface, then "@", then the
                // identity hash in hex.
                default: return proxy.getClass().getInterfaces()[0].getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        // A null bond map counts as no bond and ends in the exception below.
        List<Method> bonded = bond == null ? null : bond.get(method);
        if (bonded == null || bonded.isEmpty()) {
            throw new UnsupportedOperationException(MessageFormat.format("Method [{0}] is bonded to no target!", method));
        }
        // Only the first bonded method is used; any others in the list are not tried.
        Method target = bonded.get(0);
        for (Object candidate : targets.values()) {
            if (target.getDeclaringClass().isInstance(candidate)) {
                try {
                    return target.invoke(candidate, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper, so callers see the exception the target
                    // method threw.
                    throw e.getTargetException();
                }
            }
        }
        // Reached when no value in targets is an instance of the bonded method's class.
        throw new UnsupportedOperationException(MessageFormat.format("Method [{0}] has no target instance!", target));
    }
}
