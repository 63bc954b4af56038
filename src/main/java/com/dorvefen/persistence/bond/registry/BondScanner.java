/*
 * Classpath scanner that registers every scanned class and every interface, then rewrites the
 * interface definitions. While super.doScan runs, postProcessBeanDefinition records each concrete
 * class in implementions, so that list is complete before the loop in doScan consults it. An
 * interface covered by a suit and with no recorded class that truly implements it is turned into
 * the suit's factory bean. That bean is given the interface, the suit and instances of the
 * name-matched classes as targets. Every other interface definition is removed.
 */
package com.dorvefen.persistence.bond.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class BondScanner extends ClassPathBeanDefinitionScanner {
    private List<Class> implementions = new ArrayList<>();
    private Map<Class, DelegationFactory> factories;

    public BondScanner(BeanDefinitionRegistry registry, DelegationSuit... suits) {
        // False disables the default component filters, so the match-all filter added in filters()
        // decides inclusion.
        super(registry, false);
        factories(suits);
        filters();
    }

    public void factories(DelegationSuit... suits) {
        if (suits != null) {
            for (DelegationSuit suit : suits) {
                if (suit != null) {
                    // The map is created lazily; when no non-null suit is given it stays null, and
                    // findFactory then returns null.
                    if (factories == null) factories = new LinkedHashMap<>();
                    // If two suits name the same interface, the later one replaces the earlier.
                    factories.put(suit.getInterfaceClass(), new DelegationFactory(suit));
                }
            }
        }
    }

    public void filters() {
        addIncludeFilter(new TypeFilter() {
            @Override
            public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
                return true;
            }
        });
    }

    @Override
    public Set<BeanDefinitionHolder> doScan(String... basePackages) {
        Set<BeanDefinitionHolder> beanDefinitions = super.doScan(basePackages);
        for (BeanDefinitionHolder holder : beanDefinitions) {
            // Scanned definitions are GenericBeanDefinition subclasses, which allows setBeanClass
            // in fact().
            GenericBeanDefinition definition = (GenericBeanDefinition) holder.getBeanDefinition();
            try {
                Class clz = Class.forName(definition.getBeanClassName());
                DelegationFactory factory = findFactory(clz);
                // When a real implementation exists, the interface's own definition is dropped, and
                // so is that of an interface or annotation type that no suit covers.
                if (factory == null ? clz.isInterface() : !factory.fact(definition, clz)) {
                    this.getRegistry().removeBeanDefinition(holder.getBeanName());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return beanDefinitions;
    }

    @Override
    protected void postProcessBeanDefinition(AbstractBeanDefinition beanDefinition, String beanName) {
        super.postProcessBeanDefinition(beanDefinition, beanName);
        try {
            Class<?> beanClass = Class.forName(beanDefinition.getBeanClassName());
            if (!beanClass.isInterface()) {
                implementions.add(beanClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Interfaces are accepted outright; other classes must pass the default independent,
        // concrete check.
        return beanDefinition.getMetadata().isInterface()||super.isCandidateComponent(beanDefinition);
    }

    public DelegationFactory findFactory(Class clz) {
        if (factories != null && clz != null && clz.isInterface()) {
            // The first matching key in suit order wins. With suits for Base and then Sub, where
            // Sub extends Base, an interface extending Sub gets Base's factory.
            for (Class interfaceClass : factories.keySet()) {
                if (interfaceClass.isAssignableFrom(clz)) {
                    return factories.get(interfaceClass);
                }
            }
        }
        return null;
    }

    /**
     * Creates each class through its no-arg constructor. A class that cannot be made so is left
     * out, and the others stay targets.
     */
    public Object resolveTarget(List<Class> impls) {
        if (impls != null) {
            Map<Class, Object> targets=new LinkedHashMap<>();
            for (Class impl : impls) {
                try {
                    targets.put(impl,impl.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return targets;
        }
        return null;
    }

    /**
     * Only a real implementation makes the factory bean unnecessary; a class matched only by name
     * does not. For interface UserDao, a class UserDaoExt that does not implement it still leaves
     * the factory bean necessary, and it becomes a target.
     */
    public boolean factoryBeanNecessary(Class interfaceClass, List<Class> impls) {
        if (impls != null) {
            for (Class impl : impls) {
                if (interfaceClass.isAssignableFrom(impl)) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<Class> findImplementions(Class interfaceClass) {
        List<Class> ret = new ArrayList<>();
        if (interfaceClass != null) {
            for (Class implemention : implementions) {
                if (supposeAssignable(interfaceClass, implemention)) {
                    ret.add(implemention);
                }
            }
        }
        return ret;
    }

    // A class counts as an implementation if it implements the interface or its simple name starts with the interface's
    public boolean supposeAssignable(Class interfaceClass, Class beanClass) {
        // indexOf == 0 means the class name starts with the interface name, so UserDaoImpl matches
        // UserDao.
        return interfaceClass.isInterface() && !beanClass.isInterface() && (interfaceClass.isAssignableFrom(beanClass) || beanClass.getSimpleName().indexOf(interfaceClass.getSimpleName()) == 0);
    }

    public class DelegationFactory {
        private DelegationSuit suit;

        public DelegationFactory(DelegationSuit suit) {
            this.suit = suit;
        }

        public boolean fact(GenericBeanDefinition definition, Class clz) {
            List<Class> impls = findImplementions(clz);
            if (factoryBeanNecessary(clz, impls)) {
                // The definition keeps its bean name but now names the suit's factory bean, so
                // Spring exposes the proxy built by getObject under that name.
                definition.setBeanClass(suit.getFactoryBeanClass());
                // targets is an empty map when no class matched, leaving prime as the only target.
                definition.getPropertyValues().add("delegatedClass", clz).add("suit", suit).add("targets", resolveTarget(impls));
                if (this.suit.getPvs() != null) {
                    for (PropertyValue pv : this.suit.getPvs()) {
                        // The suit's extra values are added after the three standard properties.
                        definition.getPropertyValues().addPropertyValue(pv);
                    }
                }
                return true;
            }
            return false;
        }
    }
}
