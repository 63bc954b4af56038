/*
 * Redis entity served in the bond package by MemoArchive and MemoStore, keyed by id with topic
 * indexed.
 */
package com.dorvefen.persistence.app.redis;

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
public class Memo implements Serializable {
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    @Indexedis
    private String topic;
}
