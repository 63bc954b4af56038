/*
 * Reads the Bond annotation through PersistenceRegister.getAnnotation and turns each Suit into a
 * DelegationSuit pairing an interface, a factory bean class and property values. It then runs a
 * BondScanner over the annotation's packages against the same registry. Without a Bond annotation,
 * nothing is scanned or registered.
 */
package com.dorvefen.persistence.bond.registry;

import com.dorvefen.persistence.bond.registry.annotation.Bond;
import com.dorvefen.persistence.bond.registry.annotation.Pv;
import com.dorvefen.persistence.bond.registry.annotation.Suit;
import com.dorvefen.persistence.common.registry.PersistenceRegister;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.RuntimeBeanReference;

public class BondRegister extends PersistenceRegister {
    @Override
    public void registering() {
        Bond bond = this.getAnnotation(Bond.class);
        if (bond != null) {
            Suit[] suits = bond.value();
            if (suits != null) {
                DelegationSuit[] delegationSuits = new DelegationSuit[suits.length];
                for (int i = 0; i < suits.length; i++) {
                    Suit suit = suits[i];
                    delegationSuits[i] = new DelegationSuit(suit.value(), suit.factoryBean(), pvs(suit.pv()));
                }

                BondScanner scanner=new BondScanner(registry,delegationSuits);
                if(resourceLoader!=null){
                    // The resource loader is passed on only when one is set; otherwise the scanner
                    // keeps its default.
                    scanner.setResourceLoader(resourceLoader);
                }
                scanner.doScan(bond.packs());
            }
        }
    }

    public PropertyValue[] pvs(Pv[] pv) {
        if (pv != null) {
            PropertyValue[] ret = new PropertyValue[pv.length];
            for (int i = 0; i < pv.length; i++) {
                // Each value is a bean name resolved when the bean is created, not a literal. A Pv
                // with name x and value y sets property x to the bean named y.
                ret[i] = new PropertyValue(pv[i].name(), new RuntimeBeanReference(pv[i].value()));
            }
            return ret;
        }
        // A null array yields null; DelegationSuit then holds null pvs, and DelegationFactory.fact
        // skips them.
        return null;
    }
}
