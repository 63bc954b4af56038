/*
 * Binds three defaults from configuration. Each one keeps the value set here when the
 * configuration gives none.
 */
package com.dorvefen.persistence;

import java.util.TimeZone;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings under the prefix "persistence", read by {@link PersistenceDefault}.
 */
@ConfigurationProperties(prefix = "persistence")
public class PersistenceProperties {

    /**
     * Rows per page that a Page gets when no size is given. The test configuration makes it 7.
     */
    private Integer defaultPageSize = 20;
    /**
     * A SimpleDateFormat pattern.
     */
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * The JVM's default zone, read when this object is created.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public Integer getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(Integer defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
