/*
 * Registry of entity definitions and the foreign-key linkages between them, built in two phases.
 * scan runs a shared static scanner over packages, feeding a DefinitionHandler that fills this
 * instance's definitions map and linkage list directly; link then resolves each linkage's Fk
 * reference to a foreign field and indexes it by string key. Lookups afterwards find definitions
 * by class, object, entity name or dotted field reference, detect orders the linkages among a set
 * of entities, and trace arranges linkages into a Tracer tree. solid stops later scan and put
 * calls but not link.
 */
package com.dorvefen.persistence.common.definition;

import com.dorvefen.persistence.common.definition.annotation.Fk;
import com.dorvefen.persistence.common.definition.bean.EntityDefinition;
import com.dorvefen.persistence.common.definition.bean.FieldDefinition;
import com.dorvefen.persistence.common.definition.bean.Linkage;
import com.dorvefen.persistence.common.definition.bean.Tracer;
import com.dorvefen.persistence.common.scan.BeanScanner;

import java.lang.annotation.Annotation;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Definitions<ED extends EntityDefinition, FD extends FieldDefinition> {

    private Definitions() {
    }

    /**
     * Static, so every registry shares one scanner.
     */
    private static BeanScanner scanner = new BeanScanner();
    private boolean solid;
    private Map<String, ED> definitions;
    private List<Linkage<FD>> linkages;
    private Map<String, Linkage<FD>> linkageMaps;
    private DefinitionHandler handler;

    /**
     * Each call returns a new registry with its own maps and handler, not a shared instance.
     */
    public static <E extends Annotation, F extends Annotation, ED extends EntityDefinition, FD extends FieldDefinition>
    Definitions<ED, FD> getInstance(DefinitionHandler.DefinitionResolver<E, F, ED, FD> resolver) {
        return new Definitions(resolver);
    }

    private Definitions(DefinitionHandler.DefinitionResolver resolver) {
        this.solid = false;
        this.definitions = new HashMap<>();
        this.linkages = new ArrayList<>();
        this.linkageMaps = new HashMap<>();
        // The handler writes into these same map and list objects, which is how scan results reach
        // this registry.
        this.handler = new DefinitionHandler(this.definitions, this.linkages, resolver);
    }

    public Definitions scan(String pack) {
        if (!solid) {
            Definitions.scanner.scan(pack, handler);
        }
        return this;
    }

    public Definitions scan(List<String> packs) {
        if (!solid && packs != null && !packs.isEmpty()) {
            for (String pack : packs)
                Definitions.scanner.scan(pack, handler);
        }
        return this;
    }

    public Definitions scan(String[] packs) {
        if (!solid && packs != null && packs.length != 0)
            for (String pack : packs)
                Definitions.scanner.scan(pack, handler);
        return this;
    }

    /**
     * Call after all scans, since each Fk.value is resolved with pickField against the definitions
     * known at that moment; linkages with no Fk or with a reference that matches no field stay
     * unresolved and unindexed.
     */
    public Definitions link(boolean wild) {
        MultiValueMap<FD, Linkage<FD>> wildMvm = null;
        // With wild, linkages are also grouped by the foreign field they point to, so wildLink can
        // relate fields that share a target.
        if (wild) {
            wildMvm = new LinkedMultiValueMap<>();
        }
        Fk fk;
        FD foreign;
        for (Linkage linkage : linkages) {
            fk = linkage.getFk();
            if (fk == null) {
                continue;
            }
            foreign = pickField(fk.value());
            if (foreign == null) {
                continue;
            }
            linkage.setForeign(foreign);
            linkageMaps.put(linkage.toString(), linkage);
            if (wild) {
                wildMvm.add(foreign, linkage);
            }
        }

        if (wild) {
            wildLink(wildMvm);
        }
        return this;
    }

    private void wildLink(MultiValueMap<FD, Linkage<FD>> wildMvm) {
        List<Linkage<FD>> values;
        Linkage<FD> sibling;
        for (FD foreign : wildMvm.keySet()) {
            values = wildMvm.get(foreign);
            if (values == null || values.size() < 2) {
                continue;
            }
            // Each pair of fields pointing at the same foreign field gets a sibling linkage
            // between their own fields; three such fields give three siblings.
            for (int i = 0; i < values.size(); i++) {
                for (int j = i + 1; j < values.size(); j++) {
                    sibling = new Linkage<FD>(values.get(i).getSelf(), values.get(j).getSelf());
                    linkages.add(sibling);
                    linkageMaps.put(sibling.toString(), sibling);
                }
            }
        }

    }

    public Definitions put(Class clz, ED defi) {
        if (!solid) {
            definitions.put(clz.getName(), defi);
        }
        return this;
    }

    public Definitions solid() {
        solid = true;
        return this;
    }

    /**
     * Falls back to superclasses until one has a definition; reaching Object, an interface or null
     * ends the walk with null.
     */
    public ED get(Class clz) {
        if (clz == null) {
            return null;
        }
        ED defi = definitions.get(clz.getName());
        if (defi == null && !Object.class.equals(clz.getSuperclass())) {
            return this.get(clz.getSuperclass());
        }
        return defi;
    }

    public ED pickEntity(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (ED defi : definitions.values()) {
            // Returns the first definition whose is(name) accepts the name, in HashMap iteration
            // order.
            if (defi.is(name)) {
                return defi;
            }
        }
        return null;
    }

    /**
     * p is the index of the dot splitting entity name from field name and must leave at least one
     * character on each side: for "t0.id" p is 2, giving entity "t0" and field "id".
     */
    public FD pickField(String reference, int p) {
        if (reference == null || reference.isEmpty()
                || p < 1
                || p > reference.length() - 2) {
            return null;
        }
        ED edefi = this.pickEntity(reference.substring(0, p));
        if (edefi == null) {
            return null;
        }
        return (FD) edefi.pickField(reference.substring(p + 1));
    }

    public FD pickField(String reference) {
        if (reference == null || reference.isEmpty()) {
            return null;
        }
        int p1 = reference.indexOf(".");
        int p2 = reference.indexOf(".", p1 + 1);
        // With two dots the second one splits, so "a.b.c" looks up entity "a.b" and field "c";
        // with no dot p1 is -1 and the lookup returns null.
        if (p2 >= 0) {
            // 多级类似"alias_name.subentity.field"的引用字符串
            if (reference.indexOf(".", p2 + 1) >= 0) {
                throw new IllegalArgumentException(MessageFormat.format("Argument [reference: {0}] contains too many dots.", reference));
            }
            return this.pickField(reference, p2);
        } else {
            return this.pickField(reference, p1);
        }
    }

    public Linkage<FD> pickLinkage(ED self, ED foreign) {
        // Tries the key in the given order first, then reversed, so either argument order finds
        // the linkage.
        Linkage<FD> straight = linkageMaps.get(Linkage.toString(self, foreign));
        return straight != null ? straight : linkageMaps.get(Linkage.toString(foreign, self));
    }

    /**
     * Collects the linkage for each unordered pair of the given entities; null gives an empty
     * list. A linkage whose foreign field is the self field of one already collected is inserted
     * at that one's index: with entities A, B, C, if A.x→B.y is at 0 and C.z→A.x is found next,
     * the result is [C.z→A.x, A.x→B.y].
     */
    public List<Linkage<FD>> detect(ED... edefis) {
        List<Linkage<FD>> detected = new ArrayList<>();
        if (edefis != null) {
            Map<FD, Integer> selves = new HashMap<>();
            Linkage<FD> linkage;
            Integer insert;
            for (int i = 0; i < edefis.length; i++) {
                for (int j = i + 1; j < edefis.length; j++) {
                    linkage = pickLinkage(edefis[i], edefis[j]);
                    if (linkage != null) {
                        insert = selves.get(linkage.getForeign());
                        if (insert != null) {
                            detected.add(insert, linkage);
                            selves.put(linkage.getSelf(), insert);
                            continue;
                        }
                        selves.put(linkage.getSelf(), detected.size());
                        detected.add(linkage);
                    }
                }
            }
        }
        return detected;
    }


    public Tracer<Linkage> trace(Tracer tracer, List<Linkage<FD>> linkages, ED root) {
        return trace(tracer, linkages, root, false);
    }

    /**
     * Forward mode adds under tracer a node for each linkage whose self field belongs to root and
     * recurses on its foreign entity, building paths out of root. Backward mode matches linkages
     * whose foreign field belongs to root, makes each new node the parent of tracer, recurses on
     * the self entity and also traces the node forward from root, so the tree grows upward. The
     * returned tracer is the one passed in or created, so in backward mode the tops are reached
     * through getParent.
     */
    public Tracer<Linkage> trace(Tracer tracer, List<Linkage<FD>> linkages, ED root, boolean backward) {
        if (root == null || linkages == null) {
            return null;
        }
        if (tracer == null) {
            tracer = new Tracer(null);
        }
        Tracer<Linkage> node;
        FD next;
        for (Linkage<FD> linkage : linkages) {
            // The cycle check looks at this node and the nodes above it.
            if (linkage != null
                    && tracer.getChildren() != null
                    && !traced(tracer, linkage) // 防止环
                    && root.equals((backward ? linkage.getForeign() : linkage.getSelf()).getEntity())) {
                node = new Tracer(linkage);
                if (!backward) {
                    node.setParent(tracer);
                }
                next = backward ? linkage.getSelf() : linkage.getForeign();
                if (next != null) {
                    node = trace(node, linkages, (ED) next.getEntity(), backward);
                }
                if (backward) {
                    node.getChildren().add(tracer);
                    tracer.setParent(node);
                    trace(node, linkages, (ED) linkage.getForeign().getEntity(), false);
                } else {
                    node.setParent(tracer);
                    tracer.getChildren().add(node);
                }
            }
        }
        return tracer;
    }

    /**
     * Nodes are compared by identity, so only the very same linkage object counts as already on
     * the path.
     */
    private boolean traced(Tracer tracer, Linkage linkage) {
        return tracer != null && (tracer.getNode() == linkage || traced(tracer.getParent(), linkage));
    }

    /**
     * Applies picker to each param in order and drops null results; null params gives an empty
     * list.
     */
    public <T, P> List<T> multi(Picker<T, P> picker, P... params) {
        List<T> ret = new ArrayList<>();
        if (params != null) {
            T t;
            for (P param : params) {
                t = picker.pick(param);
                if (t != null) {
                    ret.add(t);
                }
            }
        }
        return ret;
    }

    /**
     * A single Class argument binds to get(Class) instead, which returns one definition rather
     * than a list.
     */
    public List<ED> get(Class... clzes) {
        return multi(this.clzPicker, clzes);
    }

    /**
     * Looks up each object by its runtime class, with the same superclass fallback as get(Class).
     */
    public List<ED> get(Object... objects) {
        return multi(this.objectPicker, objects);
    }

    public List<ED> pickEntity(String... names) {
        return multi(this.entityPicker, names);
    }

    public List<FD> pickField(String... references) {
        return multi(this.fieldPicker, references);
    }

    public final Picker<ED, Class> clzPicker = new Picker<ED, Class>() {
        @Override
        public ED pick(Class param) {
            return param != null ? Definitions.this.get(param) : null;
        }
    };

    public final Picker<ED, Object> objectPicker = new Picker<ED, Object>() {
        @Override
        public ED pick(Object param) {
            return param != null ? Definitions.this.get(param.getClass()) : null;
        }
    };

    public final Picker<ED, String> entityPicker = new Picker<ED, String>() {
        @Override
        public ED pick(String param) {
            return Definitions.this.pickEntity(param);
        }
    };

    public final Picker<FD, String> fieldPicker = new Picker<FD, String>() {
        @Override
        public FD pick(String param) {
            return Definitions.this.pickField(param);
        }
    };

    public interface Picker<T, P> {
        T pick(P param);
    }

}
