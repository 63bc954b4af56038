package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Car;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface CarMapper extends PersistenceMapper<Car, Long> {
}
