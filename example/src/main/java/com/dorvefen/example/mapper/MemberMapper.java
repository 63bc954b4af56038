/*
 * Gives Member rows keyed by Long the library's generic CRUD methods.
 */
package com.dorvefen.example.mapper;

import com.dorvefen.example.model.Member;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface MemberMapper extends PersistenceMapper<Member, Long> {
}
