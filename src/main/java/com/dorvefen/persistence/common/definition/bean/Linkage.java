/*
 * Links a field of one entity to a field of another, or to an Fk annotation that describes a
 * foreign key. Links are written as "self<-foreign" using the entity names. toBeanPrefix builds
 * the prefix that FieldDefinition uses for bean references, and Equalizer matches links that
 * involve a given entity.
 */
package com.dorvefen.persistence.common.definition.bean;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.util.Equivalent;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;

public class Linkage<Fdefi extends FieldDefinition> {
    public static final String ENTITY_FIELD_SPLITOR = ".";

    public static final String SPLITOR = "<-";

    private Fdefi foreign;

    private Fdefi self;

    private Fk fk;

    public Linkage() {

    }

    public Linkage(Fdefi self, Fk fk) {
        this.self = self;
        this.fk = fk;
    }

    public Linkage(Fdefi self, Fdefi foreign) {
        this.self = self;
        this.foreign = foreign;
    }

    public Fdefi getForeign() {
        return foreign;
    }

    public void setForeign(Fdefi foreign) {
        this.foreign = foreign;
    }

    public Fdefi getSelf() {
        return self;
    }

    public void setSelf(Fdefi self) {
        this.self = self;
    }

    public Fk getFk() {
        return fk;
    }

    public void setFk(Fk fk) {
        this.fk = fk;
    }

    @Override
    public String toString() {
        // Needs both self and foreign set, each already attached to an entity.
        return toString(self.getEntity(), foreign.getEntity());
    }

    /**
     * Entities named "order" and "customer" give "order<-customer"; a missing side becomes empty,
     * as in "order<-".
     */
    public static String toString(EntityDefinition self, EntityDefinition foreign) {
        return (self == null ? "" : self.getName()) + SPLITOR + (foreign == null ? "" : foreign.getName());
    }

    /**
     * Takes the simple class name through ReflectionHelper.lowerInitial and adds "."; a null class
     * gives null.
     */
    public static String toBeanPrefix(Class clz) {
        return clz != null ? ReflectionHelper.lowerInitial(clz.getSimpleName()) + ENTITY_FIELD_SPLITOR : null;
    }

    public static class Equalizer extends Equivalent<EntityDefinition> {

        public Equalizer(EntityDefinition... edefis) {
            super(edefis);
        }

        /**
         * True when either end of the link belongs to the given entity; because
         * EntityDefinition.equals compares names, this is a name match. A null or non-Linkage
         * object gives false.
         */
        @Override
        public boolean eq(EntityDefinition entityDefinition, Object o) {
            if (entityDefinition != null && o != null && o instanceof Linkage) {
                Linkage that = (Linkage) o;
                return entityDefinition.equals(that.self.getEntity()) || entityDefinition.equals(that.foreign.getEntity());
            }
            return false;
        }
    }

}
