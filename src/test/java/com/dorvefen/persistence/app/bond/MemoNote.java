package com.dorvefen.persistence.app.bond;

/** Extends no suit's interface, so the bond makes no bean of it. */
public interface MemoNote {
}
