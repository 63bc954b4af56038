/*
 * Every method is a stub: lookups and queries return null or false, and writes do nothing. Calls
 * made through this bean therefore show no stored data.
 */
package com.dorvefen.persistence.app.bond;

import com.dorvefen.persistence.app.redis.Memo;

import java.io.Serializable;
import java.util.List;

/** Really implements MemoArchive, so it stays the bean of that interface. */
public class MemoArchiveBean implements MemoArchive {
    public boolean exists(String key) { return false; }
    public void save(Memo data) { }
    public void update(Memo data) { }
    public Memo get(String key) { return null; }
    public void delete(String key) { }
    public List<Memo> query(Memo data) { return null; }
    public <Any extends Serializable> List<Memo> polyQuery(Any... datas) { return null; }
}
