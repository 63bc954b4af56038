/*
 * A second Memo repository in the bond package, with no implementing class among these files.
 */
package com.dorvefen.persistence.app.bond;

import com.dorvefen.persistence.app.redis.Memo;
import com.dorvefen.persistence.redis.PersistenceRedisao;

public interface MemoStore extends PersistenceRedisao<Memo, String> {
}
