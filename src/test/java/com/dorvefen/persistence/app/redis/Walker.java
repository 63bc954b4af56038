/*
 * Redis entity whose indexed kennelId is a foreign key to Kennel.id. With Kennel's link, this
 * forms the chain Walker, Kennel, Citizen. It has only a no-argument constructor.
 */
package com.dorvefen.persistence.app.redis;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.annotation.Fks;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.io.Serializable;

import lombok.Data;

@Data
@Entitedis
public class Walker implements Serializable {
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    @Indexedis
    @Fks(@Fk("Kennel.id"))
    private String kennelId;
}
