/*
 * Spring Boot integration tests of the generated MyBatis mappers against a database, with
 * JdbcTemplate used for setup and direct checks. Each test starts from emptied person and pet
 * tables and a reset TestPreceptors recorder, seeds rows through the mappers, then checks save,
 * update, delete, soft delete, example and clause queries, paging, joins, free projection,
 * dictionary columns, type handlers, preceptors and resolver options, along with the exceptions
 * raised for tables that cannot be used.
 */
package com.dorvefen.persistence.mybatis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.dorvefen.persistence.app.GenderDict;
import com.dorvefen.persistence.app.TestApplication;
import com.dorvefen.persistence.app.TestPreceptors;
import com.dorvefen.persistence.app.mapper.FamilyMapper;
import com.dorvefen.persistence.app.mapper.LabelMapper;
import com.dorvefen.persistence.app.mapper.PersonMapper;
import com.dorvefen.persistence.app.mapper.PetMapper;
import com.dorvefen.persistence.app.mapper.TagMapper;
import com.dorvefen.persistence.app.table.Badge;
import com.dorvefen.persistence.app.table.Car;
import com.dorvefen.persistence.app.table.Family;
import com.dorvefen.persistence.app.table.Label;
import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.app.table.Pet;
import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.dictionary.common.DictProvider;
import com.dorvefen.persistence.common.dictionary.common.DictValue;
import com.dorvefen.persistence.common.dictionary.exceptions.InvalidDictTypeException;
import com.dorvefen.persistence.mybatis.bean.Order;
import com.dorvefen.persistence.mybatis.bean.Page;
import com.dorvefen.persistence.mybatis.definition.TableDefinitionResolver;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;
import com.dorvefen.persistence.mybatis.definition.others.ResultsCache;
import com.dorvefen.persistence.mybatis.template.Clauses;
import com.dorvefen.persistence.mybatis.template.CrudTemplate;
import com.dorvefen.persistence.mybatis.template.JoinClues;
import com.dorvefen.persistence.mybatis.template.Projections;
import com.dorvefen.persistence.mybatis.template.exceptions.EntityNotDeletableException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableIdNotDefinedException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableNotDefinedException;
import com.dorvefen.persistence.mybatis.template.exceptions.TableNotLinkedException;
import com.dorvefen.persistence.mybatis.type.DictHandler;
import com.dorvefen.persistence.mybatis.util.Decora;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class PersistenceMapperTest {
    @Autowired
    private PersonMapper personMapper;
    @Autowired
    private PetMapper petMapper;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs before each test so fixed ids can be reused; SEEN is emptied and replace returns null,
     * which the tests treat as leaving the argument unchanged.
     */
    @Before
    public void clean() {
        jdbc.update("DELETE FROM person");
        jdbc.update("DELETE FROM pet");
        TestPreceptors.SEEN.clear();
        TestPreceptors.replace = either -> null;
    }

    /**
     * Seeds Ann (1) owning Tom, Bob (2) owning Rex and Kit, and Cid (3) owning none; only Bob has
     * a nickname, which the ISNULL query relies on.
     */
    private void people() {
        personMapper.save(new Person(1L, "Ann", "Paris", 30, null, null));
        personMapper.save(new Person(2L, "Bob", "Lyon", 40, null, "bobby"));
        personMapper.save(new Person(3L, "Cid", "Paris", 50, null, null));
        petMapper.save(new Pet(10L, 1L, "Tom", "cat", 1));
        petMapper.save(new Pet(11L, 2L, "Rex", "dog", 1));
        petMapper.save(new Pet(12L, 2L, "Kit", "cat", 1));
    }

    /**
     * The table name is joined into the SQL text, so only the literal names used here are passed;
     * the id is bound as a parameter.
     */
    private Map<String, Object> row(String table, long id) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = ?", id);
    }

    @Test
    public void saveStoresTheEmptyIndicatorAsEmptyAndLeavesEmptyStringsOut() {
        // The test expects the "-" name stored as an empty string and the empty city left out, so
        // city stays null while age is written.
        personMapper.save(new Person(1L, "-", "", 30, null, null));
        Map<String, Object> row = row("person", 1L);
        assertThat(row.get("name")).isEqualTo("");
        assertThat(row.get("city")).isNull();
        assertThat(row.get("age")).isEqualTo(30);
    }

    @Test
    public void updateChangesOnlyNonEmptyFieldsByOwnIdOrByIds() {
        people();
        // Null fields are skipped, so city keeps Paris.
        personMapper.update(new Person(1L, "Anna", null, null, null, null));
        assertThat(row("person", 1L)).containsEntry("name", "Anna").containsEntry("city", "Paris");
        // With ids given, the example's non-null city is written to rows 2 and 3 and its null id
        // plays no part.
        personMapper.update(new Person(null, null, "Rome", null, null, null), 2L, 3L);
        assertThat(jdbc.queryForList("SELECT city FROM person ORDER BY id", String.class)).containsExactly("Paris", "Rome", "Rome");
    }

    @Test
    public void aLikeDecoratedColumnIsMatchedWithLikeButUpdatedWithAnAssignment() {
        // clean() does not touch label, so this test empties it itself.
        jdbc.update("DELETE FROM label");
        labelMapper.save(new Label(1L, "red wine"));
        labelMapper.save(new Label(2L, "white wine"));
        labelMapper.save(new Label(3L, "beer"));
        // The LIKE decoration makes "wine" match both wine labels and not beer.
        assertThat(labelMapper.query(new Label(null, "wine"), null, null)).extracting(Label::getId).containsOnly(1L, 2L);
        labelMapper.update(new Label(3L, "ale"));
        assertThat(labelMapper.get(3L).getText()).isEqualTo("ale");
    }

    @Test
    public void deleteRemovesTheGivenIds() {
        people();
        // delete returns the number of removed rows: two, then one.
        assertThat(personMapper.delete(1L, 3L)).isEqualTo(2);
        assertThat(personMapper.delete(2L)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM person", Integer.class)).isZero();
    }

    @Test
    public void softDeleteWritesTheDeletedStateOrRefusesAnEntityThatCannotBeDeleted() {
        people();
        // Pet is SoftDeletable, so state 0 is written for 10 and 11; row 12 keeps state 1 and is
        // still readable.
        assertThat(petMapper.softDelete(10L, 11L)).isEqualTo(2);
        assertThat(jdbc.queryForList("SELECT state FROM pet ORDER BY id", Integer.class)).containsExactly(0, 0, 1);
        assertThat(petMapper.get(12L).getName()).isEqualTo("Kit");
        // Person is not SoftDeletable; the refusal surfaces as the root cause under the mapper's
        // wrapping exception.
        assertThatThrownBy(() -> personMapper.softDelete(1L)).hasRootCauseInstanceOf(EntityNotDeletableException.class);
    }

    @Test
    public void queryCombinesTheExampleWithEachKindOfClause() {
        people();
        Person paris = new Person(null, null, "Paris", null, null, null);
        assertThat(names(personMapper.query(paris, null, null))).containsOnly("Ann", "Cid");
        // Clauses combine with the example by AND: Paris and age above 30 leaves only Cid.
        assertThat(names(personMapper.query(paris, Clauses.of("age", Decora.GT, 30), null))).containsOnly("Cid");
        // LIKE matches inside the value; only Bob contains "o".
        assertThat(names(personMapper.query(null, Clauses.of("name", Decora.LIKE, "o"), null))).containsOnly("Bob");
        // Ages 40 and 50 fall between 35 and 55, Ann's 30 does not.
        assertThat(names(personMapper.query(null, Clauses.of("age", Decora.BETWEEN, 35, 55), null))).containsOnly("Bob", "Cid");
        assertThat(names(personMapper.query(null, Clauses.of("city", Decora.IN, "Lyon", "Rome"), null))).containsOnly("Bob");
        assertThat(names(personMapper.query(null, Clauses.of("nickname", Decora.ISNULL), null))).containsOnly("Ann", "Cid");
        // OR joins the solo clauses: name Ann or age at least 50 gives Ann and Cid.
        Clauses either = Clauses.of(Decora.OR, Clauses.solo("name", Decora.EQ, "Ann"), Clauses.solo("age", Decora.GE, 50));
        assertThat(names(personMapper.query(null, either, null))).containsOnly("Ann", "Cid");
    }

    @Test
    public void queryPagesCountsAndSortsByATableFieldReference() {
        people();
        // Two rows per page, page 2, ages descending: Cid 50 and Bob 40 fill page 1, Ann 30 is
        // alone on page 2. The query fills rowCount 3 and pageCount 2, three rows over pages of
        // two.
        Page page = new Page(2).setPage(2).addOrder("person.age", Order.Scending.DESC);
        assertThat(names(personMapper.query(null, null, page))).containsExactly("Ann");
        assertThat(page.getRowCount()).isEqualTo(3);
        assertThat(page.getPageCount()).isEqualTo(2);
        // The reference "person.age" is resolved to a column name ending in .age.
        assertThat(page.getOrderList().get(0).getColumn()).endsWith(".age");
    }

    @Test
    public void joinedQueryFollowsTheLinksWithInnerAndOuterCluesOrRefusesAnUnlinkedTable() {
        people();
        // With no join type given, only people owning a cat are expected: Ann with Tom and Bob
        // with Kit.
        JoinClues cats = JoinClues.of(new Pet(null, null, null, "cat", null), null);
        assertThat(names(personMapper.joinedQuery(null, null, cats, null))).containsOnly("Ann", "Bob");
        // The outer join keeps Paris people without a dog, so Ann and Cid both return.
        JoinClues outer = JoinClues.of(Pet.class, Clauses.of("kind", Decora.EQ, "dog"), JoinClues.JoinType.OUTER);
        assertThat(names(personMapper.joinedQuery(new Person(null, null, "Paris", null, null, null), null, outer, null)))
                .containsOnly("Ann", "Cid");
        // Badge has no link to Person, so the join is refused with TableNotLinkedException.
        assertThatThrownBy(() -> personMapper.joinedQuery(null, null, JoinClues.of(Badge.class, null), null))
                .hasRootCauseInstanceOf(TableNotLinkedException.class);
    }

    @Test
    public void freeQueryProjectsTablesAndFieldsAndJoinsAnUncluedTableLeftOuter() {
        people();
        // Pet has no clue of its own, so it is joined left outer: Cid, who owns no pet, gets a
        // null Pet_name. Result columns are named Table_field.
        List<Map<String, Object>> rows = personMapper.freeQuery(Projections.of("Person", "Pet.name"),
                JoinClues.of(Person.class, Clauses.of("city", Decora.EQ, "Paris")), null);
        assertThat(rows).extracting(r -> r.get("Person_name"), r -> r.get("Pet_name"))
                .containsOnly(tuple("Ann", "Tom"), tuple("Cid", null));
    }

    @Test
    public void dictionaryColumnsAreKeptAsCategoryAndCodeAndProvidedBack() {
        // Stored as "gender:f" and read back with the provider's value for f.
        personMapper.save(new Person(1L, "Ann", null, null, GenderDict.of("f"), null));
        assertThat(row("person", 1L)).containsEntry("gender", "gender:f");
        assertThat(personMapper.get(1L).getGender().getValue()).isEqualTo("female");
        assertThat(personMapper.query(new Person(null, null, null, null, GenderDict.of("f"), null), null, null))
                .extracting(p -> p.getGender().getCode()).containsExactly("f");
        // An invalid dictionary field fails at scan time, before any mapper is used.
        assertThatThrownBy(() -> Definitions.getInstance(new TableDefinitionResolver(false)).scan("com.dorvefen.persistence.app.invalid.dict"))
                .isInstanceOf(InvalidDictTypeException.class);
        // With no provider, only the code "m" is written, and reading rebuilds category gender
        // with code m; finally restores the provider so later tests still resolve values.
        DictProvider provider = DictHandler.getDictProvider();
        DictHandler.setDictProvider(null);
        try {
            personMapper.save(new Person(2L, "Bob", null, null, new DictValue<>(null, "m"), null));
            assertThat(row("person", 2L)).containsEntry("gender", "m");
            assertThat(personMapper.get(2L).getGender()).extracting(DictValue::getCategory, DictValue::getCode).containsExactly("gender", "m");
        } finally {
            DictHandler.setDictProvider(provider);
        }
        Person holder = new Person();
        // genderCode fills the holder passed in; its gender value is expected to resolve to
        // "female".
        personMapper.genderCode(holder);
        assertThat(holder.getGender().getValue()).isEqualTo("female");
    }

    @Test
    public void resultsTypeHandlerWritesItsColumn() {
        personMapper.save(new Person(1L, "Ann", null, null, null, "ace"));
        assertThat(row("person", 1L)).containsEntry("nickname", "ACE");
    }

    @Test
    public void preceptorSeesEachOperationAndCanReplaceItsArgument() {
        // people() already produced C; each later call adds R, U, QUERY, FREEQUERY, SOFTD and D.
        people();
        personMapper.get(1L);
        personMapper.update(new Person(1L, "Anna", null, null, null, null));
        personMapper.query(null, null, null);
        personMapper.freeQuery(Projections.of("Person"), JoinClues.of(Person.class, null), null);
        petMapper.softDelete(10L);
        personMapper.delete(3L);
        assertThat(TestPreceptors.SEEN).contains(CrudTemplate.Type.C, CrudTemplate.Type.R, CrudTemplate.Type.U,
                CrudTemplate.Type.QUERY, CrudTemplate.Type.FREEQUERY, CrudTemplate.Type.SOFTD, CrudTemplate.Type.D);
        // Replacing any Long argument with 2 makes get(1) return Bob's row.
        TestPreceptors.replace = either -> either instanceof Long ? 2L : null;
        assertThat(personMapper.get(1L).getName()).isEqualTo("Bob");
    }

    @Test
    public void underlineAndWildShapeTheDefinitions() {
        // With underline true, names are underscored: Car is car, its ownerId field is owner_id,
        // and link(true) finds a linkage between Pet and Car.
        Definitions<TableDefinition, ColumnDefinition> underlined = Definitions.getInstance(new TableDefinitionResolver(true))
                .scan("com.dorvefen.persistence.app.table").link(true);
        assertThat(underlined.get(Car.class).getName()).isEqualTo("car");
        assertThat(underlined.pickField("Car.ownerId").getName()).isEqualTo("owner_id");
        assertThat(underlined.pickLinkage(underlined.get(Pet.class), underlined.get(Car.class))).isNotNull();
        // A separate registry with false keeps field names as written and finds no Pet–Car
        // linkage.
        Definitions<TableDefinition, ColumnDefinition> tame = Definitions.getInstance(new TableDefinitionResolver(false))
                .scan("com.dorvefen.persistence.app.table").link(false);
        assertThat(tame.pickField("Car.ownerId").getName()).isEqualTo("ownerId");
        assertThat(tame.pickLinkage(tame.get(Pet.class), tame.get(Car.class))).isNull();
    }

    @Test
    public void mappersOverUndefinedTablesAndPolymersAreRefused() {
        // Family's mapper has no table definition to use, and tag's table has no id column, so get
        // by id is refused.
        assertThatThrownBy(() -> family.get(1L)).hasRootCauseInstanceOf(TableNotDefinedException.class);
        assertThatThrownBy(() -> tag.get(1L)).hasRootCauseInstanceOf(TableIdNotDefinedException.class);
        // An invalid polymer package fails at scan time, while Family is expected to have cached
        // polymers.
        assertThatThrownBy(() -> Definitions.getInstance(new TableDefinitionResolver(false)).scan("com.dorvefen.persistence.app.invalid.polymer"))
                .isInstanceOf(TableDefinitionResolver.InvalidPolymerException.class);
        assertThat(ResultsCache.getPolymers(Family.class)).isNotEmpty();
    }

    @Autowired
    private FamilyMapper family;
    @Autowired
    private TagMapper tag;
    @Autowired
    private LabelMapper labelMapper;

    /**
     * Keeps result order; most callers still use containsOnly, and only the paging test asserts
     * order.
     */
    private static List<String> names(List<Person> people) {
        return people.stream().map(Person::getName).collect(java.util.stream.Collectors.toList());
    }
}
