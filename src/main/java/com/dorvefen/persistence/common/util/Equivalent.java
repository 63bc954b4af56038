/*
 * Lets an object equal any of several targets by a test the subclass defines, falling back to
 * Object identity when no target matches or obj is null.
 */
package com.dorvefen.persistence.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Equivalent<T> {
	private List<T> tars = new ArrayList<T>();
	public Equivalent(T... tars) {
		Collections.addAll(this.tars, tars);
	}
	@Override
	public boolean equals(Object obj) {
		if(tars != null && !tars.isEmpty() && obj != null){
			for(T t : tars){
				if(t != null && eq(t, obj)){
					return true;
				}
			}
		}
		return super.equals(obj);
	}
	public abstract boolean eq(T tar, Object b);
}
