/*
 * Turns scanned classes into entity definitions: for each class read by a scanner it loads the
 * class, and if the class carries the resolver's entity annotation it builds a definition, gives
 * it a fresh alias, collects its annotated fields up the superclass chain and stores it under the
 * class name. Foreign-key annotations on those fields become entries in a shared linkage list. The
 * resolver supplies both annotation types and the factory methods, while the definitions map and
 * linkage list belong to the caller, which reads them after scanning.
 */
package com.dorvefen.persistence.common.definition;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.annotation.Fks;
import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.common.scan.BeanMetadataHandler;
import com.dorvefen.persistence.common.util.Equivalent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.core.type.classreading.MetadataReader;

public class DefinitionHandler<E extends Annotation, F extends Annotation, ED extends EntityDefinition, FD extends FieldDefinition> implements BeanMetadataHandler {
    private Map<String, ED> definitions;
    private List<Linkage> linkages;
    private DefinitionResolver<E, F, ED, FD> resolver;
    /**
     * Counter behind resolveAlias; it keeps growing across every handle call on this instance, so
     * aliases are unique per handler.
     */
    private int aliasIndex;
    private String prefix;
    private Equivalent equivalent;


    public DefinitionHandler(Map<String, ED> definitions, List<Linkage> linkages, DefinitionResolver<E, F, ED, FD> resolver) {
        this(definitions, linkages, resolver, "t");
    }

    public DefinitionHandler(Map<String, ED> definitions, List<Linkage> linkages, DefinitionResolver<E, F, ED, FD> resolver, String prefix) {
        this.definitions = definitions;
        this.linkages = linkages;
        this.resolver = resolver;
        this.aliasIndex = 0;
        this.prefix = prefix;
        // Fk.type4 entries are compared against this Equivalent; eq accepts a Class equal to the
        // given copy or with the same name, so the same class loaded by another class loader still
        // matches.
        this.equivalent = new Equivalent<Class>(new Class[]{this.resolver.resolveEntityAnnotationClass(), this.resolver.resolveFieldAnnotationClass()}) {
            @Override
            public boolean eq(Class copy, Object raw) {
                return raw instanceof Class && (copy.equals(raw) || ((Class) raw).getName().equals(copy.getName()));
            }
        };
    }

    /**
     * 真正的处理逻辑
     *
     * @param metadataReader 要处理的类元数据读取器
     */
    @Override
    public void handle(MetadataReader metadataReader) {
        if (metadataReader == null) {
            throw new IllegalArgumentException("MetadataReader cannot be null");
        }
        String className = metadataReader.getClassMetadata().getClassName();
        if (className == null || className.isEmpty()) {
            return;
        }
        try {
            Class clz = Class.forName(className);
            if (clz == null) {
                return;
            }
            /**
             * 先排除那些非数据模型bean
             */
            E entityAnnotation;
            ED defi = null;
            // Only classes with the entity annotation get a definition; every other loaded class
            // still reaches onHandlingClass, with defi null.
            if ((entityAnnotation = (E) clz.getAnnotation(this.resolver.resolveEntityAnnotationClass())) != null) {
                defi = this.resolver.resolveEntityDefinition(entityAnnotation, clz);
                // Aliases follow scan order: with the default prefix the first entity becomes t0,
                // the next t1.
                defi.setAlias(resolveAlias());
                addFields(defi, clz, true);
                this.definitions.put(clz.getName(), defi);
            }
            this.resolver.onHandlingClass(defi, clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String resolveAlias() {
        // Post-increment returns the current count, then advances it.
        return prefix + (aliasIndex++);
    }

    /**
     * 从类定义中抽取声明的属性
     *
     * @param edefi 实体定义对象，用以描述该实体及其属性
     * @param clz   对应的类定义
     * @param deep  是否需要追溯父类来查找
     */
    private void addFields(ED edefi, Class clz, boolean deep) {
        if (clz == null) {
            return;
        }
        F fieldAnnotation;
        for (Field field : clz.getDeclaredFields()) {
            if ((fieldAnnotation = (F) field.getAnnotation(this.resolver.resolveFieldAnnotationClass())) != null) {
                FD fdefi = this.resolver.resolveFieldDefinition(fieldAnnotation, field);
                // setCategory receives null when the field has no DictCategory.
                fdefi.setCategory(field.getAnnotation(DictCategory.class));

                edefi.addField(fdefi);

                Fks fks = field.getAnnotation(Fks.class);
                if (fks != null) {
                    for (Fk fk : fks.value()) {
                        // An Fk with empty type4 applies to every resolver; otherwise
                        // List.contains calls equals on the Equivalent, so the Fk is kept only if
                        // type4 lists a class matching this resolver's annotation types.
                        if (fk.type4().length == 0 || Arrays.asList(fk.type4()).contains(this.equivalent)) {
                            linkages.add(new Linkage<FD>(fdefi, fk));
                        }
                    }
                }
            }
        }
        // Fields of a subclass are added before those of its superclasses, and the walk stops
        // before Object.
        if (deep) {
            Class superClz = clz.getSuperclass();
            if (superClz != null && !Object.class.equals(superClz)) {
                addFields(edefi, superClz, deep);
            }
        }
    }

    private Fk pick(Fks fks) {
        if (fks == null) {
            return null;
        }
        for (Fk fk : fks.value()) {
            if (fk.type4().length == 0 || Arrays.asList(fk.type4()).contains(this.equivalent)) {
                return fk;
            }
        }
        return null;
    }

    /**
     * Strategy that fixes the entity and field annotation types and builds definitions from them;
     * onHandlingClass runs once per loaded class, after any definition is stored.
     */
    public interface DefinitionResolver<E extends Annotation, F extends Annotation, ED extends EntityDefinition, FD extends FieldDefinition> {

        Class<E> resolveEntityAnnotationClass();

        Class<F> resolveFieldAnnotationClass();

        ED resolveEntityDefinition(E annotation, Class clz);

        FD resolveFieldDefinition(F annotation, Field field);

        void onHandlingClass(ED defi, Class clz);

    }

    /**
     * Base for resolvers that need no per-class hook: onHandlingClass does nothing.
     */
    public static abstract class DefinitionResolverAdapter<E extends Annotation, F extends Annotation, ED extends EntityDefinition, FD extends FieldDefinition> implements DefinitionResolver<E, F, ED, FD> {
        @Override
        public void onHandlingClass(ED defi, Class clz) {

        }
    }
}
