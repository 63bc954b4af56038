/*
 * Smoke test that saves two people through the Spring-managed PersonMapper and reads each back by
 * id. It deletes ids 1 and 2 first, so the saves do not collide with rows left in the shared
 * database by another test class.
 */
package com.dorvefen.persistence.mybatis;

import static org.junit.Assert.assertEquals;

import com.dorvefen.persistence.app.TestApplication;
import com.dorvefen.persistence.app.mapper.PersonMapper;
import com.dorvefen.persistence.app.table.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class SaveGetTest {
    @Autowired
    private PersonMapper personMapper;

    @Test
    public void savesTwoPeopleAndGetsEachBackById() {
        personMapper.delete(1L, 2L);
        personMapper.save(new Person(1L, "Ann", "Paris", 30, null, null));
        personMapper.save(new Person(2L, "Bob", "Lyon", 40, null, null));
        assertEquals("Ann", personMapper.get(1L).getName());
        assertEquals("Lyon", personMapper.get(2L).getCity());
    }
}
