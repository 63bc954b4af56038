package com.dorvefen.persistence.mybatis.type;

import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;
import org.apache.ibatis.type.TypeHandler;

/**
 * 字典的类型处理器
 */
@MappedTypes(DictValue.class)
public class DictHandler implements TypeHandler<DictValue>{
    /**
     * 静态字典数据提供者
     */
    private static DictProvider provider;
    /**
     * 设置字典数据提供者
     * @param dictProvider 静态字典数据提供者
     */
    public static void setDictProvider(DictProvider dictProvider) {
        // Static and shared by every handler instance; until it is set, provide wraps raw codes
        // into a bare DictValue.
        provider = dictProvider;
    }

    public static DictProvider getDictProvider() {
        return provider;
    }
    /**
     * 提供字典类值<br>
     * 1.从{@link CrudTemplate#definitions()}拿到字段中配置的category，若无则为null<br>
     * 2.有{@link DictProvider}时从中取值<br>
     * 3.否则直接以category和字典项值构造
     * @param schema <b>可空</b> 字段所属库名
     * @param table 字段所属表名
     * @param column <b>必填</b> 字段名
     * @param rawCode 字典项值
     * @return 字典值
     */
    public static DictValue provide(String schema, String table, String column, String rawCode) {
        String category = null;
        // The lookup key is "schema.table", or just the table when schema is null; e.g. schema "s"
        // and table "t" give "s.t", while an empty, non-null schema gives ".t".
        TableDefinition tdefi = CrudTemplate.definitions().pickEntity((schema==null?"":schema+".") + table);
        if (tdefi != null) {
            ColumnDefinition cdefi = tdefi.pickField(column);
            // Category stays null when the table or column is not defined or the column has no
            // category.
            if (cdefi != null && cdefi.getCategory() != null) {
                category = cdefi.getCategory().value();
            }
        }
        // Without a provider the raw code is wrapped as-is together with the resolved category.
        return provider == null ? new DictValue<>(category, rawCode) : provider.provide(category, rawCode);
    }

    /**
     * 从字典值中取得用于存储的字典项值<br>
     * @param dictValue 完善的字典值
     * @return 待存储的字典项值
     */
    public static String keep(DictValue dictValue) {
        // A null dictionary value gives null, which setParameter passes straight to setString.
        if (dictValue != null) {
            if (provider != null && (dictValue.getCode() == null || dictValue.getCode().toString().isEmpty())) {
                dictValue = provider.complete(dictValue);
            }
            // Without a provider the code is stored as it is, the raw code that provide wraps.
            return provider == null ? Objects.toString(dictValue.getCode(), null) : provider.keep(dictValue);
        }
        return null;
    }

    /**
     * 设置参数
     * @param ps 预处理语句
     * @param i 第几个参数
     * @param parameter 字典值
     * @param jdbcType jdbc数据类型
     * @throws SQLException SQL执行异常
     */
    @Override
    public void setParameter(PreparedStatement ps, int i, DictValue parameter, JdbcType jdbcType) throws SQLException {
        ps.setString(i, keep(parameter));
    }

    /**
     * 取结果
     * @param rs 结果集
     * @param columnName 待取列名
     * @return 字典值
     * @throws SQLException SQL执行异常
     */
    @Override
    public DictValue getResult(ResultSet rs, String columnName) throws SQLException {
        // The index is needed because the metadata lookups below take an index, not a name.
        int columnIndex = rs.findColumn(columnName);
        return provide(rs.getMetaData().getSchemaName(columnIndex),rs.getMetaData().getTableName(columnIndex), columnName, rs.getString(columnName));
    }

    /**
     * 取结果
     * @param rs 结果集
     * @param columnIndex 待取列索引号
     * @return 字典值
     * @throws SQLException SQL执行异常
     */
    @Override
    public DictValue getResult(ResultSet rs, int columnIndex) throws SQLException {
        // Metadata supplies the schema, table and column names used to find the column's category.
        return provide(rs.getMetaData().getSchemaName(columnIndex),rs.getMetaData().getTableName(columnIndex), rs.getMetaData().getColumnName(columnIndex), rs.getString(columnIndex));
    }

    /**
     * 取结果
     * @param cs 可执行语句
     * @param columnIndex 待取列索引号
     * @return 字典值
     * @throws SQLException SQL执行异常
     */
    @Override
    public DictValue getResult(CallableStatement cs, int columnIndex) throws SQLException {
        // An output parameter belongs to no table column, so no category is looked up for it.
        return provide(null, "", "", cs.getString(columnIndex));
    }
}
