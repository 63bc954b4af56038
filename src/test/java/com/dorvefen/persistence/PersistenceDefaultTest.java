/*
 * Starts the TestApplication context and checks that configured persistence properties reach page
 * sizes and date formats. It also checks that a format bean the application defines itself keeps
 * its own pattern. Page's offset, page-count and current-row arithmetic are checked with
 * hand-traced numbers.
 */
package com.dorvefen.persistence;

import static org.assertj.core.api.Assertions.assertThat;

import com.dorvefen.persistence.app.TestApplication;
import com.dorvefen.persistence.mybatis.bean.Page;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class PersistenceDefaultTest {
    /**
     * Not defined by TestApplication, so it comes from the library's defaults and follows the
     * configured pattern and zone.
     */
    @Autowired
    @Qualifier("redisDateFormat")
    private DateFormat redisDateFormat;
    /**
     * This is TestApplication's own yyyyMMdd bean.
     */
    @Autowired
    @Qualifier("batisDateFormat")
    private DateFormat batisDateFormat;

    @Test
    public void propertiesSizePagesAndFormatDatesUnlessTheApplicationDefinesTheFormat() {
        // 7 and GMT+08:00 are the values the test configuration is expected to supply in place of
        // 20 and the JVM zone.
        PersistenceProperties properties = PersistenceDefault.properties();
        assertThat(properties.getDefaultPageSize()).isEqualTo(7);
        assertThat(properties.getTimeZone()).isEqualTo(TimeZone.getTimeZone("GMT+08:00"));
        assertThat(PersistenceDefault.page().getPageSize()).isEqualTo(7);
        // A Page built without a size takes the configured default.
        assertThat(new Page().getPageSize()).isEqualTo(7);
        // Date(0) is midnight UTC on 1 January 1970, which is 08:00 in GMT+08:00.
        assertThat(PersistenceDefault.sdf().format(new Date(0))).isEqualTo("01/01/1970 08:00");
        assertThat(redisDateFormat.format(new Date(0))).isEqualTo("01/01/1970 08:00");
        // The application's own pattern wins over the configured one.
        assertThat(batisDateFormat.format(new Date(0))).isEqualTo("19700101");
    }

    @Test
    public void pageArithmetic() {
        // Offset is (page - 1) times size: (3 - 1) * 20 = 40.
        Page page = new Page(20).setPage(3);
        assertThat(page.getOffset()).isEqualTo(40);
        page.setRowCount(45);
        // 45 rows in pages of 20 gives 20 + 20 + 5, so 3 pages.
        assertThat(page.getPageCount()).isEqualTo(3);
        // The last page holds 45 - 40 = 5 rows.
        assertThat(page.getCurrentRow()).isEqualTo(5);
        // A full page holds the page size, 20.
        assertThat(page.setPage(2).getCurrentRow()).isEqualTo(20);
        // Page 4 lies past the last page, so it holds no rows.
        assertThat(page.setPage(4).getCurrentRow()).isZero();
        page.setRowCount(40);
        // 40 rows divide evenly into 2 pages, with no partial third page.
        assertThat(page.getPageCount()).isEqualTo(2);
        // Page 0 gives offset 0, not (0 - 1) * 20 = -20.
        assertThat(page.setPage(0).getOffset()).isZero();
    }
}
