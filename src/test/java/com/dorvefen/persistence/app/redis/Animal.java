/*
 * Redis entity whose ownerId is indexed and declared a foreign key to Citizen.id. Lombok supplies
 * the accessors and both constructors. The all-args constructor takes id, ownerId and kind in that
 * order, which new Animal(null, null, kind) relies on.
 */
package com.dorvefen.persistence.app.redis;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.annotation.Fks;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entitedis
public class Animal implements Serializable {
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    @Indexedis
    @Fks(@Fk("Citizen.id"))
    private String ownerId;
    @Indexedis
    private String kind;
}
