/*
 * Tracks keys with a live or expired flag and expires each live key once expir milliseconds have
 * passed since it was last added. add marks the key true and appends a timestamped holder to an
 * index kept in insertion order. A background task started by expiring polls the head of that
 * index, marks overdue keys false and reports them to the handler. add, put and the expiry step
 * all lock the instance.
 */
package com.dorvefen.persistence.common.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueExpirable<K> {
	private long expir;
	private ExpirableValueHandler<K> handler;
	/**
	 * Shared by every instance; each call to expiring submits one task that loops forever.
	 */
	public static final ExecutorService exe = Executors.newCachedThreadPool();
	private HashMap<K, Boolean> map = new HashMap<>();
	private ConcurrentLinkedQueue<ExpirableKeyHolder> index = new ConcurrentLinkedQueue<>();

	private QueExpirable(long expir) {
		this.expir = expir;
	}

	public static <K> QueExpirable<K> getInstance(long expir) {
		// Periods under 100 ms are refused with null, so callers must check the result.
		if (expir < 100) {
			return null;
		}
		return new QueExpirable<K>(expir);
	}

	public static <K> QueExpirable<K> getInstance() {
		// 600000 ms is ten minutes.
		return new QueExpirable<K>(600000);
	}

	public synchronized void put(K k, Boolean intime) {
		// intime must not be null, since it is unboxed.
		if (!intime) {
			// A false flag records the key as expired without adding an index entry.
			map.put(k, intime);
		} else {
			add(k);
		}
	}

	public synchronized int add(K k) {
		// A live key only moves its index entry; a new or expired key enters the index anew.
		Boolean prev = map.put(k, true);
		if (Boolean.TRUE.equals(prev)) {
			resume(k);
		} else {
			index.offer(new ExpirableKeyHolder(k));
		}
		if (handler != null) {
			handler.added(k);
		}
		return 0;
	}

	public void resume(K k) {
		ExpirableKeyHolder holder = new ExpirableKeyHolder(k);
		// The new holder equals the queued one because equality compares only keys, so it moves
		// the key to the tail with a fresh timestamp. For example, with expir 1000, a key added at
		// 0 and re-added at 800 expires near 1800.
		if (index.remove(holder)) {
			index.offer(holder);
		}
	}

	public void expiring(final ExpirableValueHandler<K> handler) {
		this.handler = handler;
		exe.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// keys are ordered by insertion time, so only the head needs checking
						while (!index.isEmpty()) {
							synchronized (QueExpirable.this) {
								if (index.peek().overdue()) {
									K k = index.poll().k;
									// Setting false rather than removing the key keeps it visible
									// to expired() and makes a later add enqueue it again.
									map.put(k, false);
									QueExpirable.this.handler.expired(k);
								}
							}
						}
						Thread.sleep(1);
					} catch (Exception ex) {
						QueExpirable.this.handler.catched(ex);
					}
				}
			}
		});
	}

	public synchronized List<K> expired() {
		List<K> ret = new ArrayList<>();
		// Keys come back in HashMap iteration order, which is unspecified.
		for (K k : map.keySet()) {
			if (map.get(k) == false) {
				ret.add(k);
			}
		}
		return ret;
	}

	public static interface ExpirableValueHandler<K> {
		public void expired(K k);
		public void added(K k);
		public void catched(Exception ex);
	}

	public class ExpirableKeyHolder {
		private K k;
		private long millis;

		public ExpirableKeyHolder(K k) {
			this.k = k;
			millis = System.currentTimeMillis();
		}

		public boolean overdue() {
			return System.currentTimeMillis() - millis >= expir;
		}

		public void resume() {
			millis = System.currentTimeMillis();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}
			if (!(other instanceof QueExpirable.ExpirableKeyHolder)) {
				return false;
			}
			ExpirableKeyHolder that = (ExpirableKeyHolder) other;
			return this.k.equals(that.k);
		}
	}

	public HashMap<K, Boolean> getMap() {
		return map;
	}
}
