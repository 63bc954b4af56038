/*
 * Groups one parent Person with a list of child Persons into one result, and is what FamilyMapper
 * is typed on.
 */
package com.dorvefen.persistence.app.table;

import java.util.List;

import org.apache.ibatis.annotations.Polymer;
import org.apache.ibatis.annotations.Results;

/** No table: a polymer of people. */
@Results(polymer = @Polymer(subject = "parent", poly = {"children"}))
public class Family {
    private Person parent;
    private List<Person> children;
}
