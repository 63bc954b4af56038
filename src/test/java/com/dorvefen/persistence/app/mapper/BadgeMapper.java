package com.dorvefen.persistence.app.mapper;

import com.dorvefen.persistence.app.table.Badge;
import com.dorvefen.persistence.mybatis.PersistenceMapper;

public interface BadgeMapper extends PersistenceMapper<Badge, Long> {
}
