/*
 * Abstract Spring FactoryBean that builds a JDK dynamic proxy for the interface in delegatedClass.
 * getObject takes the primary implementation from prime() and adds it to targets under its class.
 * bond() then injects it into the field named by primeName() on every other target and asks Bondy
 * for a method map over all target classes, which newBondProxy turns into the proxy's handler.
 * delegatedClass must be set before getObject runs, and subclasses supply prime, primeName and
 * newBondProxy.
 */
package com.dorvefen.persistence.bond;

import com.dorvefen.persistence.bond.registry.DelegationSuit;
import com.dorvefen.persistence.bond.util.Bondy;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.util.MultiValueMap;

public abstract class BondProxyFactoryBean<T> implements FactoryBean<T> {
    protected Class<T> delegatedClass;//代理的接口
    protected Map<Class, Object> targets;//被代理的targets,key:类型(class)，value:类型的实例
    protected DelegationSuit suit;//代理套件

    /**
     * 实现类
     *
     * @return
     */
    public abstract Object prime();

    /**
     * 实现类名称
     *
     * @return
     */
    public abstract String primeName();

    /**
     * 创建一个代理器
     *
     * @param bondMethods 注入的方法标记
     * @return
     */
    public abstract BondProxy newBondProxy(MultiValueMap<Method, Method> bondMethods);

    @Override
    public T getObject() throws Exception {
        Object prime = prime();
        if (targets == null) {
            targets = new LinkedHashMap<>();
        }
        // Putting under the class replaces any target already registered for prime's exact class.
        targets.put(prime.getClass(), prime);

        // The proxy implements only delegatedClass and is defined in that interface's class
        // loader.
        return (T) Proxy.newProxyInstance(delegatedClass.getClassLoader(), new Class[]{delegatedClass}, newBondProxy(bond(prime)));
    }

    /**
     * Returns null only when targets is null; getObject fills targets first, so on that path the
     * map is never null.
     */
    public MultiValueMap<Method, Method> bond(Object prime) {
        if (targets != null) {
            Class[] classes = new Class[targets.size()];
            int i = 0;
            for (Object target : targets.values()) {
                classes[i++] = target.getClass();
                if (target != null) {
                    // Targets of prime's class or a subclass are skipped, so prime is not injected
                    // into itself. With prime of class A, a target of unrelated class B gets its
                    // field set, while a target of class A does not.
                    if (!prime.getClass().isAssignableFrom(target.getClass())) {
                        ReflectionHelper.setFieldValue(target, primeName(), prime);
                    }
                }
            }
            // The target classes are passed in the map's insertion order.
            return Bondy.bond(false, delegatedClass, classes);
        }

        return null;
    }

    @Override
    public Class<?> getObjectType() {
        return delegatedClass;
    }

    @Override
    public boolean isSingleton() {
        // True, so Spring caches the one proxy built by getObject.
        return true;
    }

    public Class<T> getDelegatedClass() {
        return delegatedClass;
    }

    public void setDelegatedClass(Class<T> delegatedClass) {
        this.delegatedClass = delegatedClass;
    }

    public Map<Class, Object> getTargets() {
        return targets;
    }

    public void setTargets(Map<Class, Object> targets) {
        // A null map is replaced by an empty LinkedHashMap, so getObject can add prime without a
        // null check.
        if (targets == null) {
            this.targets = new LinkedHashMap<>();
        } else {
            this.targets = targets;
        }
    }

    public DelegationSuit getSuit() {
        return suit;
    }

    public void setSuit(DelegationSuit suit) {
        this.suit = suit;
    }

}
