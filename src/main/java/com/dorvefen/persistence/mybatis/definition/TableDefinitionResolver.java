/*
 * Plugs @Table and @Column into the generic DefinitionHandler resolver, building TableDefinition
 * and ColumnDefinition objects. Names come from the annotation value or, when that is empty, from
 * the class or field name, optionally underlined. When a class is handled, onHandlingClass records
 * its result mapping in ResultsCache. It then attaches dictionary and explicit type handlers to
 * columns through Decora and records polymer results for classes without a table definition.
 */
package com.dorvefen.persistence.mybatis.definition;

import com.dorvefen.persistence.common.definition.DefinitionHandler;
import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.common.dictionary.exceptions.InvalidDictTypeException;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;
import com.dorvefen.persistence.mybatis.definition.annotation.Column;
import com.dorvefen.persistence.mybatis.definition.annotation.Table;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.definition.others.DictResulter;
import com.dorvefen.persistence.mybatis.definition.others.PolymerResulter;
import com.dorvefen.persistence.mybatis.definition.others.ResultsCache;
import com.dorvefen.persistence.mybatis.type.DictHandler;
import com.dorvefen.persistence.mybatis.util.Decora;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.type.UnknownTypeHandler;

/**
 * 参见{@link DefinitionHandler.DefinitionResolverAdapter}
 */
public class TableDefinitionResolver extends DefinitionHandler.DefinitionResolverAdapter<Table, Column, TableDefinition, ColumnDefinition> {

    /**
     * 下划线 -> {@link #tableResolver} / {@link #columnResolver}
     */
    private boolean underline = false;
    /**
     * The anonymous resolvers below read this field each time they are called, so the value set
     * here applies even though they are created in field initializers that run before this
     * constructor body.
     */
    public TableDefinitionResolver(boolean underline) {
        this.underline = underline;
    }

    private EntityDefinition.EntityResolver<Table, ColumnDefinition> tableResolver      = new EntityDefinition.EntityResolver<Table, ColumnDefinition>() {
        @Override
        public String resolveName(Table table, Class clz) {
            // A non-empty @Table value is used verbatim; otherwise the simple class name is used,
            // passed through ReflectionHelper.underlining when underline is set.
            return table.value().isEmpty() ? (underline ? ReflectionHelper.underlining(clz.getSimpleName()) : clz.getSimpleName()) : table.value();
        }
        @Override
        public boolean isId(ColumnDefinition columnDefinition) {
            // A column counts as the id only when its @Column type is ID; the default NORMAL never
            // does.
            return Column.Type.ID.equals(columnDefinition.getAnnotation().type());
        }
    };

    private FieldDefinition.FieldResolver<Column> columnResolver = new FieldDefinition.FieldResolver<Column>() {
        @Override
        public String resolveName(Column column, Field ref) {
            // Same rule as for tables: the explicit @Column value first, else the field name,
            // underlined on request.
            return column.value().isEmpty() ? (underline ? ReflectionHelper.underlining(ref.getName()) : ref.getName()) : column.value();
        }
    };

    @Override
    public Class resolveEntityAnnotationClass() {
        return Table.class;
    }

    @Override
    public Class resolveFieldAnnotationClass() {
        return Column.class;
    }

    @Override
    public TableDefinition resolveEntityDefinition(Table annotation, Class ref) {
        // 完成 alias , name , id
        return new TableDefinition(annotation, ref, tableResolver);
    }

    @Override
    public ColumnDefinition resolveFieldDefinition(Column annotation, Field ref) {
        // 完成alias , name
        return new ColumnDefinition(annotation, ref, columnResolver);
    }

    @Override
    public void onHandlingClass(TableDefinition defi, Class clz) {
        // 注册Resulter
        Annotation annot = clz.getAnnotation(ResultMap.class);
        // An @ResultMap wins outright, so @Results, type handlers and polymer are not looked at
        // for this class.
        if (annot != null) {
            ResultsCache.put(clz, (ResultMap) annot);
        } else {
            // results may be null here and is cached for the class even so.
            Results results = (Results) clz.getAnnotation(Results.class);
            ResultsCache.put(clz, results);
            registerTypeHandlers(defi, results);
            // Polymer is refused when a definition exists; registerTypeHandlers has already run,
            // but it does nothing when defi is null.
            if (results != null && results.polymer().poly().length != 0) {
                if (defi != null)
                    throw new InvalidPolymerException(defi);
                registerPolymer(clz, results);
            }
        }
    }

    /**
     * 注册TypeHandler
     * 
     * @param defi
     * @param results
     */
    public void registerTypeHandlers(TableDefinition defi, Results results) {
        // Does nothing without a definition; with results null, only dictionary columns are
        // handled.
        if (defi != null) {
            List<ColumnDefinition> list = defi.getAll();
            for (ColumnDefinition fdefi : list) {
                // dictionary
                if (fdefi.getCategory() != null) {
                    // The field type must be exactly DictValue; a subclass fails this equals
                    // check.
                    if (!fdefi.getRef().getType().equals(DictValue.class))
                        throw new InvalidDictTypeException(fdefi.getRef());
                    // Each dictionary column gets DictHandler plus its own DictResulter, cached
                    // under the entity class with the column's category.
                    Decora.register(fdefi, DictHandler.class);
                    ResultsCache.put(defi.getRef(), new DictResulter(fdefi, DictValue.class, fdefi.getCategory()));
                }
            }
            if (results != null) {
                for (Result result : results.value()) {
                    // UnknownTypeHandler is the @Result default, so only explicitly named handlers
                    // are applied; a property matching no column is skipped.
                    if (!UnknownTypeHandler.class.equals(result.typeHandler())) {
                        ColumnDefinition cdefi = defi.pickField(result.property());
                        if (cdefi != null) {
                            Decora.register(cdefi, result.typeHandler());
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册Polymer信息，如：
     * 
     * <pre>
     * &#64;Table(&quot;t_sub_developers&quot;)
     * &#64;Results(polymer = @Polymer(poly = {&quot;Children&quot;}, subject = &quot;Parent&quot;))
     * public class SubDevelopers extends AbstractEntity {
     * 
     *     private String name;
     * 
     *     private boolean isParent;
     * 
     *     private int age;
     * 
     *     &#64;Column(&quot;parent_id&quot;)
     *     private Long parentId;
     * 
     *     &#64;Join(localColumn = &quot;parentId&quot;)
     *     private SubDevelopers Parent;
     * 
     *     &#64;Join(remoteColumn = &quot;parentId&quot;)
     *     private List&lt;SubDevelopers&gt; Children = new ArrayList&lt;SubDevelopers&gt;();
     * }
     * </pre>
     * 
     * 
     * @param clz
     * @param results
     */
    public void registerPolymer(Class clz, Results results) {
        // Each poly name must be a field declared on clz itself (getDeclaredField ignores
        // inherited fields); a missing name is refused.
        if (clz != null && results != null) {
            for (String polymer : results.polymer().poly()) {
                try {
                    Field field = clz.getDeclaredField(polymer);
                    Class<?> type = field.getType();
                    if (type != null) {
                        Class actual = type;
                        // For collections the first generic argument is used: List<SubDevelopers>
                        // Children yields SubDevelopers, while Parent is used as declared; a raw
                        // collection keeps its own class.
                        if (Collection.class.isAssignableFrom(type)) {
                            // 获取List<>内的类型
                            Type generic = field.getGenericType();
                            if (generic != null && generic instanceof ParameterizedType) {
                                Type[] actuals = ((ParameterizedType) generic).getActualTypeArguments();
                                if (actuals != null && actuals.length >= 1)
                                    actual = (Class) actuals[0];
                            }
                        }
                        // The alias prefix is the element's simple name plus an underscore, e.g.
                        // SubDevelopers_.
                        if (actual != null)
                            ResultsCache.put(clz, new PolymerResulter(results.polymer().subject(), polymer, actual, ColumnDefinition.toAliasPrefix(actual)));
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(MessageFormat.format("Class[{0}] declares no field [{1}] for annotation[@Polymer]", clz.getName(), polymer), e);
                }
            }
        }
    }

    /**
     * Thrown by onHandlingClass when polymer is declared on a class that resolved to a table
     * definition; the message names the class and its table.
     */
    public static class InvalidPolymerException extends RuntimeException {

        public InvalidPolymerException(TableDefinition tdefi) {
            super(MessageFormat.format("Class[{0}] which has been annotated @Table(\"{1}\") is not valid for annotation[@Polymer]", tdefi.getRef().getName(), tdefi.getName()));
        }
    }

}
