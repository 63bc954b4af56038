/*
 * Queues arbitrary objects and, when run on a thread, takes them off one at a time and passes each
 * to the handler registered for its runtime class name. After each unit it sleeps for defer
 * milliseconds (1000 by default). An exception from a handler goes back to that handler's catched.
 */
package com.dorvefen.persistence.common.queue;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Que implements Runnable {
	private int defer;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Queue<Object> queue = new ConcurrentLinkedQueue<Object>();

	private Que(int defer) {
		this.defer = defer;
	}

	public static Que instance(int defer) {
		return new Que(defer);
	}

	public static Que instance() {
		return new Que(1000);
	}

	public boolean push(Object unit) {
		return queue.add(unit);
	}

	public <E> Que register(Class<E> clz, Handler<E> handler) {
		// Handlers are keyed by class name, so a subclass instance finds no handler, and
		// registering a class again replaces its handler.
		handlers.put(clz.getName(), handler);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <E> Handler getHandler4(Class<E> clz) {
		return handlers.get(clz.getName());
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			synchronized (this) {
				Object unit = queue.poll();
				if(unit != null){
					Handler handler = getHandler4(unit.getClass());
					try {
						if (handler != null) {
							handler.handle(unit);
						}
						// The pause follows every polled unit, even one with no handler, so with
						// defer 1000 at most one unit is handled per second.
						Thread.sleep(defer);
					} catch (InterruptedException ex) {
						// Keeps the interrupt, so the loop ends.
						Thread.currentThread().interrupt();
					} catch (Exception ex) {
						if (handler !=null) {
							handler.catched(ex);
						}
					}
				}
			}
		}
	}

	public static interface Handler<E> {
		public void handle(E unit);

		public void catched(Exception ex);
	}
}
