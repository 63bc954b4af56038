/*
 * Redis entity with indexed city and gender. gender holds a DictValue of the gender category,
 * which GenderDict fills and completes. name and birthday are stored without an index.
 */
package com.dorvefen.persistence.app.redis;

import com.dorvefen.persistence.common.dictionary.annotation.DictCategory;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.redis.definition.annotation.Entitedis;
import com.dorvefen.persistence.redis.definition.annotation.Indexedis;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entitedis
public class Citizen implements Serializable {
    @Indexedis(type = Indexedis.Type.ID)
    private String id;
    private String name;
    @Indexedis
    private String city;
    @Indexedis
    @DictCategory("gender")
    private DictValue<String, String> gender;
    private Date birthday;

    /**
     * Sets only city and leaves the other fields null.
     */
    public Citizen(String city) {
        this.city = city;
    }
}
