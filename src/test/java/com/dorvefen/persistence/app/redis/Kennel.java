/*
 * Redis entity with a key and an indexed keeperId declared a foreign key to Citizen.id. Walker
 * points at it in turn. It has only a no-argument constructor, so it is built through setters.
 */
package com.dorvefen.persistence.app.redis;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.annotation.Fks;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.io.Serializable;

import lombok.Data;

/** An entity that no repository serves, linked between Walker and Citizen. */
@Data
@Entitedis
public class Kennel implements Serializable {
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    @Indexedis
    @Fks(@Fk("Citizen.id"))
    private String keeperId;
}
