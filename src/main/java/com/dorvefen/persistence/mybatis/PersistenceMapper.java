/*
 * Generic MyBatis mapper for an entity type T keyed by K. Each method is bound to a CrudTemplate
 * provider method, which MyBatis calls to build the SQL at run time. The @Param names ($t, $id,
 * $clauses, $clues, $page, $projections) are the keys under which the arguments reach that
 * provider. query and joinedQuery share the same "query" provider, and joinedQuery also passes
 * join clues. freeQuery returns each row as a column-to-value map instead of an entity.
 */
package com.dorvefen.persistence.mybatis;

import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.mybatis.template.Clauses;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;
import com.dorvefen.persistence.mybatis.template.JoinClues;
import com.dorvefen.persistence.mybatis.template.Projections;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 通用Mapper，SQL由{@link CrudTemplate}生成<br>
 * 
 * @param <T> entity
 * @param <K> id type such as long,int ...
 */
public interface PersistenceMapper<T, K> {

    @InsertProvider(type = CrudTemplate.class, method = "create")
    public int save(@Param("$t") T t);

    @SelectProvider(type = CrudTemplate.class, method = "retrieve")
    public T get(@Param("$id") K id);

    @UpdateProvider(type = CrudTemplate.class, method = "update")
    public int update(@Param("$t") T t, @Param("$id") K... ids);

    @DeleteProvider(type = CrudTemplate.class, method = "delete")
    @Deprecated
    public int delete(@Param("$id") K... ids);

    @UpdateProvider(type = CrudTemplate.class, method = "softDelete")
    public int softDelete(@Param("$id") K... ids);

    @SelectProvider(type = CrudTemplate.class, method = "query")
    public List<T> query(@Param("$t") T t, @Param("$clauses") Clauses clauses, @Param("$page") Page page);

    // 特殊处理多表JOIN字段从而生成JOIN条件
    @SelectProvider(type = CrudTemplate.class, method = "query")
    public List<T> joinedQuery(@Param("$t") T t, @Param("$clauses") Clauses clauses,@Param("$clues") JoinClues clues, @Param("$page") Page page);

    // 自由查询
    @SelectProvider(type = CrudTemplate.class, method = "freeQuery")
    public List<Map<String, Object>> freeQuery(@Param("$projections") Projections projections,@Param("$clues") JoinClues clues, @Param("$page") Page page);

}
