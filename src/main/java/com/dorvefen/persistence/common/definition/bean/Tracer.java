/*
 * Generic tree node holding a value, a vector of child nodes and a parent link. A node with no
 * parent counts as a root, and getRoot climbs the parent links to reach it. Parent links are set
 * only through setParent or setChildren.
 */
package com.dorvefen.persistence.common.definition.bean;

import java.util.Vector;

public class Tracer<T> {

    private T node;

    private Vector<Tracer<T>> children = new Vector<>();

    private Tracer parent;

    public Tracer(T node) {
        this.node = node;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    public boolean isLeaf() {
        return this.children == null || this.children.isEmpty();
    }

    /**
     * Recursive, so its depth grows with the height of the tree.
     */
    public Tracer<T> getRoot() {
        if (this.isRoot()) {
            return this;
        }

        return parent.getRoot();
    }

    public T getNode() {
        return node;
    }

    public void setNode(T node) {
        this.node = node;
    }

    public Vector<Tracer<T>> getChildren() {
        return children;
    }

    /**
     * Links each new child back to this node before storing the vector; children added later
     * through getChildren().add get no parent link, and the old children keep theirs.
     */
    public void setChildren(Vector<Tracer<T>> children) {
        for (Tracer tracer : children) {
            tracer.setParent(this);
        }
        this.children = children;
    }

    public Tracer getParent() {
        return parent;
    }

    public void setParent(Tracer parent) {
        this.parent = parent;
    }

}
