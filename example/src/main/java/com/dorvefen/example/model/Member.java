/*
 * A row of the member table, written and read through MemberMapper. id is the key column and name
 * is a plain column.
 */
package com.dorvefen.example.model;

import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;

@Table("member")
public class Member {
    @Column(type = Column.Type.ID)
    private Long id;
    @Column
    private String name;

    public Member() {
    }

    public Member(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // This text is what the example prints for get(1) and for each row of the paged query.
        return "Member " + id + " " + name;
    }
}
