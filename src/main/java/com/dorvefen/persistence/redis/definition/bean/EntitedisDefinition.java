/*
 * Binds the entity annotation to the shared entity definition, typing it with the field definition
 * class used for the entity's indexed fields.
 */
package com.dorvefen.persistence.redis.definition.bean;

import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;

public class EntitedisDefinition extends EntityDefinition<Entitedis, IndexedisDefinition> {

    public EntitedisDefinition(Entitedis annotation, Class clz, EntityResolver<Entitedis, IndexedisDefinition> resolver) {
        super(annotation, clz, resolver);
    }

}
