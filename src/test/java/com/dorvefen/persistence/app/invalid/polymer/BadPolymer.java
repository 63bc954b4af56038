package com.dorvefen.persistence.app.invalid.polymer;

import com.dorvefen.persistence.mybatis.definition.annotation.Table;

import org.apache.ibatis.annotations.Polymer;
import org.apache.ibatis.annotations.Results;

/** A polymer on a class that has a table. */
@Table
@Results(polymer = @Polymer(subject = "self", poly = {"self"}))
public class BadPolymer {
    private BadPolymer self;
}
