package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface PersonMapper extends PersistenceMapper<Person, Long> {
}
