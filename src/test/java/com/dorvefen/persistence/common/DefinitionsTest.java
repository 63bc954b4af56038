/*
 * Checks the definitions registry built by scanning the test table package with
 * TableDefinitionResolver(false) and linking with false. One test resolves entities and fields
 * from table names, class names, aliases and dotted references. The other detects foreign-key
 * links among definitions and traces them into trees from a chosen root, including a link list
 * that holds a cycle.
 */
package com.dorvefen.persistence.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dorvefen.persistence.app.table.Badge;
import com.dorvefen.persistence.app.table.Car;
import com.dorvefen.persistence.app.table.Person;
import com.dorvefen.persistence.app.table.Pet;
import com.dorvefen.persistence.common.definition.Definitions;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.definition.bean.Tracer;
import com.dorvefen.persistence.mybatis.definition.TableDefinitionResolver;
import com.dorvefen.persistence.mybatis.definition.bean.ColumnDefinition;
import com.dorvefen.persistence.mybatis.definition.bean.TableDefinition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefinitionsTest {
    /**
     * Field initialisers run in declaration order, so this registry exists before person, pet and
     * car read from it; all of them come from the one instance, which keeps the isSameAs checks
     * valid.
     */
    private final Definitions<TableDefinition, ColumnDefinition> definitions = Definitions
            .getInstance(new TableDefinitionResolver(false)).scan("com.dorvefen.persistence.app.table").link(false);
    private final TableDefinition person = definitions.get(Person.class);
    private final TableDefinition pet = definitions.get(Pet.class);
    private final TableDefinition car = definitions.get(Car.class);

    @Test
    public void picksEntitiesAndFieldsByTableClassAliasAndReference() {
        assertThat(definitions.pickEntity("person")).isSameAs(person);
        assertThat(definitions.pickEntity("PET")).isSameAs(pet);
        assertThat(definitions.pickEntity(car.getAlias())).isSameAs(car);
        assertThat(definitions.pickField("person.name").getRef().getName()).isEqualTo("name");
        assertThat(definitions.pickField("Pet.owner_id")).isSameAs(definitions.pickField(pet.getAlias() + ".ownerId"));
        // A three-part reference is expected to reach Badge's id column, while four parts throw
        // and a bare field name gives null.
        assertThat(definitions.pickField("persistence.badge.id")).isSameAs(definitions.get(Badge.class).getId());
        assertThat(definitions.pickField("name")).isNull();
        assertThatThrownBy(() -> definitions.pickField("a.b.c.d")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    public void detectsTheLinksAmongEntitiesAndTracesThemFromARoot() {
        List<Linkage<ColumnDefinition>> links = definitions.detect(person, pet, car, definitions.get(Badge.class));
        // Both expected links point to person; Badge takes part in none, so it adds nothing.
        assertThat(links).extracting(Linkage::toString).containsOnly("pet<-person", "Car<-person");
        // Tracing from pet yields one child, the link whose foreign side is person's id, and that
        // child is a leaf whose root is the pet tracer.
        Tracer<Linkage> fromPet = definitions.trace(null, links, pet);
        assertThat(fromPet.getChildren()).hasSize(1);
        Tracer<Linkage> child = fromPet.getChildren().get(0);
        assertThat(child.getNode().getForeign()).isSameAs(person.getId());
        assertThat(child.isLeaf()).isTrue();
        assertThat(child.getRoot()).isSameAs(fromPet);
        assertThat(links.contains(new Linkage.Equalizer(car))).isTrue();
        assertThat(links.contains(new Linkage.Equalizer(definitions.get(Badge.class)))).isFalse();
        assertThat(definitions.trace(null, links, person).isLeaf()).isTrue();
        // Adding the reverse link person.id to pet.ownerId makes a cycle; the trace is expected to
        // show it once under the first child and then stop at a leaf instead of looping.
        List<Linkage<ColumnDefinition>> cycle = new ArrayList<>(links);
        cycle.add(new Linkage<>(person.getId(), pet.pickField("ownerId")));
        Tracer<Linkage> back = definitions.trace(null, cycle, pet).getChildren().get(0);
        assertThat(back.getChildren()).extracting(Tracer::getNode).containsExactly(cycle.get(cycle.size() - 1));
        assertThat(back.getChildren().get(0).isLeaf()).isTrue();
    }
}
