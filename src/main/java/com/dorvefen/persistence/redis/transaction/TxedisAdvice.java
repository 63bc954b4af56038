/*
 * Around each method annotated with Txedis, or each method of an annotated class, binds a
 * connection from each chosen factory to the current thread, starts MULTI, runs the method, then
 * sends EXEC, or DISCARD if it throws, and unbinds in a finally block. Factories come from one
 * static map keyed by name.
 */
package com.dorvefen.persistence.redis.transaction;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.util.ClassUtils;

@Aspect
public class TxedisAdvice {

    /**
     * Static, so instances built with the no-argument constructor see the map given to the other
     * constructor or setFactories; it must be set before any advised call.
     */
    private static Map<String, RedisConnectionFactory> factories;

    public TxedisAdvice() {
    }

    public TxedisAdvice(Map<String, RedisConnectionFactory> factories) {
        TxedisAdvice.factories = factories;
    }

    @Pointcut("(@annotation(com.dorvefen.persistence.redis.transaction.Txedis) || @within(com.dorvefen.persistence.redis.transaction.Txedis))")
    public void exe() {
    }

    @Around("exe()")
    public Object txStart(ProceedingJoinPoint pjp) throws Throwable {
        Connections connections = bind(pjp);
        // Started before proceed so that commands the method sends on this thread through the
        // bound connections are queued rather than run at once.
        connections.multi();
        Object ret = null;
        try {
            ret = pjp.proceed();
            connections.exec();
        } catch (Throwable e) {
            // Any Throwable, checked exceptions and errors included, discards and is rethrown.
            connections.discard();
            throw e;
        } finally {
            // Removes each factory's connection binding from this thread after EXEC or DISCARD.
            unbind(connections.getFactories());
        }
        return ret;
    }

    public Connections bind(ProceedingJoinPoint pjp) {
        Method method = findMethod(pjp);
        Connections connections = new Connections();
        // findMethod gives null for non-method signatures; the empty Connections then makes multi,
        // exec and discard do nothing.
        if (method != null) {
            Txedis txedis = method.getAnnotation(Txedis.class);
            // The method's own annotation takes precedence; the class annotation covers methods
            // that carry none.
            if (txedis == null) txedis = method.getDeclaringClass().getAnnotation(Txedis.class);
            if (txedis != null && txedis.value().length >= 1) {
                for (String val : txedis.value()) {
                    RedisConnectionFactory factory = factories.get(val);
                    // An unknown name fails before the advised method runs, and unbinds the factories
                    // bound for earlier names.
                    if (factory == null) {
                        unbind(connections.getFactories());
                        throw new InvalidQualifier(val, method);
                    }
                    connections.add(factory, RedisConnectionUtils.bindConnection(factory, false));
                }
            } else {
                // No names given, so a connection is bound for each registered factory; a map with
                // two entries yields two connections.
                for (RedisConnectionFactory factory : factories.values()) {
                    connections.add(factory, RedisConnectionUtils.bindConnection(factory, false));
                }
            }
        }
        return connections;
    }

    /**
     * A null list is ignored; each factory's binding is removed in list order.
     */
    public void unbind(List<RedisConnectionFactory> list) {
        if (list != null) {
            for (RedisConnectionFactory factory : list) {
                RedisConnectionUtils.unbindConnection(factory);
            }
        }
    }

    public static class InvalidQualifier extends RuntimeException {
        public InvalidQualifier(String qualifier, Method method) {
            // For qualifier cache on a.Svc#save the message reads Invalid qualifier[cache] at
            // a.Svc#save!
            super(MessageFormat.format("Invalid qualifier[{0}] at {1}#{2}!", qualifier, method.getDeclaringClass().getName(), method.getName()));
        }
    }

    public static Map<String, RedisConnectionFactory> getFactories() {
        return factories;
    }

    public static void setFactories(Map<String, RedisConnectionFactory> factories) {
        TxedisAdvice.factories = factories;
    }

    public Method findMethod(ProceedingJoinPoint pjp) {
        Signature signature = pjp.getSignature();
        if (signature instanceof MethodSignature) {
            MethodSignature m = (MethodSignature) signature;
            // Looks up on the runtime target class, so annotations on the implementation are read.
            // A method it only inherits is taken from the class that declares it.
            Class<?> clz = pjp.getTarget().getClass();
            try {
                return clz.getDeclaredMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                return ClassUtils.getMostSpecificMethod(m.getMethod(), clz);
            }
        }
        return null;
    }
}
