/*
 * Holds one pairing of an interface with the FactoryBean class that proxies the interfaces
 * extending it, plus extra bean property values applied to each such factory definition.
 * BondRegister builds these from Suit annotations, and BondScanner reads them.
 */
package com.dorvefen.persistence.bond.registry;

import org.springframework.beans.PropertyValue;

public class DelegationSuit {
    private Class interfaceClass;
    private Class factoryBeanClass;
    private PropertyValue[] pvs;

    public DelegationSuit(Class interfaceClass, Class factoryBeanClass, PropertyValue... pvs) {
        this.interfaceClass = interfaceClass;
        this.factoryBeanClass = factoryBeanClass;
        // pvs may be null when a null array is passed through the varargs parameter, as
        // BondRegister does when a suit has no Pv entries.
        this.pvs = pvs;
    }

    public Class getInterfaceClass() {
        return interfaceClass;
    }

    public void setInterfaceClass(Class interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public Class getFactoryBeanClass() {
        return factoryBeanClass;
    }

    public void setFactoryBeanClass(Class factoryBeanClass) {
        this.factoryBeanClass = factoryBeanClass;
    }

    public PropertyValue[] getPvs() {
        return pvs;
    }

    public void setPvs(PropertyValue[] pvs) {
        this.pvs = pvs;
    }
}
