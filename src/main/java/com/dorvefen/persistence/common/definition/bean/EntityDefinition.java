/*
 * Holds the metadata of one mapped class: its name, alias, class, id field and other fields. The
 * name is taken from an EntityResolver when the object is built. addField sends each field either
 * to the id slot or to the plain field list, and every added field also goes into all. addField
 * also links each field back to this entity, so field lookups through is and pickField work only
 * after the fields have been added.
 */
package com.dorvefen.persistence.common.definition.bean;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EntityDefinition<A extends Annotation, FD extends FieldDefinition> {

    protected A annotation;

    /**
     * db表名或对象名(如果没有表名)
     */
    protected String name;

    /**
     * 类别名
     */
    protected String alias;

    protected Class<?> ref;

    protected FD id;

    protected List<FD> fields = new ArrayList<>();

    protected List<FD> all = new ArrayList<>();

    /**
     * Must not be null, because the constructor calls resolveName and addField calls isId.
     */
    protected EntityResolver<A, FD> resolver = null;

    public EntityDefinition(A annotation, Class<?> clz, EntityResolver<A, FD> resolver) {
        this.annotation = annotation;
        this.name = resolver.resolveName(annotation, clz);
        this.ref = clz;
        this.resolver = resolver;
    }

    /**
     * Uses the class's no-argument constructor, and a null class gives null; checked reflection
     * failures are rethrown wrapped in RuntimeException.
     */
    public Object newInstance() {
        try {
            return ref == null ? null : ref.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public A getAnnotation() {
        return annotation;
    }

    public void setAnnotation(A annotation) {
        this.annotation = annotation;
    }

    public Class<?> getRef() {
        return ref;
    }

    public void setRef(Class<?> ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public FD getId() {
        return id;
    }

    public void setId(FD id) {
        this.id = id;
    }

    public List<FD> getFields() {
        return fields;
    }

    public List<FD> getAll() {
        return all;
    }

    @Override
    public boolean equals(Object that) {
        // Equality uses only the name, and the other object must be of this very class.
        return that != null && this.getClass() == that.getClass() && this.name.equals(((EntityDefinition) that).name);
    }

    /**
     * Hashes the name alone, to match equals; a null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    /**
     * A later id field replaces an earlier one and is never added to fields. All non-null fields
     * go into all in the order they are added, and the back-link lets the field build its bean
     * reference.
     */
    public void addField(FD fd) {
        if (fd != null) {
            if (resolver.isId(fd)) {
                this.id = fd;
            } else {
                fields.add(fd);
            }
        } else {
            // A null field is not added.
            return;
        }

        all.add(fd);

        fd.setEntity(this);
    }

    /**
     * The table name and the simple class name match without regard to case, but the full class
     * name and the alias must match exactly; ref must be set.
     */
    public boolean is(String name) {
        return name != null && (name.equalsIgnoreCase(this.name) || name.equalsIgnoreCase(this.ref.getSimpleName()) || name.equals(this.ref.getName()) || name.equals(this.alias));
    }

    /**
     * Returns the first match in the order of all, and null for a null or empty name or when
     * nothing matches.
     */
    public FD pickField(String name) {
        if (name != null && !name.isEmpty()) {
            for (FD fd : all) {
                if (fd.is(name)) {
                    return fd;
                }
            }
        }
        return null;
    }

    /**
     * Names that match no field are skipped, so three names may yield a shorter list; a null array
     * gives null and an empty array gives an empty list.
     */
    public List<FD> pickFields(String ... names) {
        if (names != null) {
            List<FD> list = new ArrayList<>();
            for (String name : names) {
                FD fd = pickField(name);
                if (fd != null) {
                    list.add(fd);
                }
            }
            return list;
        }
        return null;
    }

    public interface EntityResolver<A extends Annotation, FD extends FieldDefinition> {
        String resolveName(A annotation, Class clz);

        boolean isId(FD fd);
    }

}
