/*
 * A Redis record saved and queried through GuestRedisao. id is its key and initial is the indexed
 * field that a query by example matches on. name is only stored.
 */
package com.dorvefen.example.model;

import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.io.Serializable;

@Entitedis
public class Guest implements Serializable {
    /**
     * The key field; the example fills it with the row number as a decimal string.
     */
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    /**
     * The indexed field; the example queries on it with only this field set.
     */
    @Indexedis
    private String initial;
    private String name;

    public Guest() {
    }

    public Guest(String id, String initial, String name) {
        this.id = id;
        this.initial = initial;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out initial, so printed query results show only id and name.
        return "Guest " + id + " " + name;
    }
}
