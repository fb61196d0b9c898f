/*
 * Wraps a list of model values as a value key. Two paths are equal and hash alike when their lists
 * hold equal strings in the same order, so paths work as HashMap keys and HashSet entries.
 */
package com.fr.form.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The model values from a root down to a node.
 */
public class TreeValuePath {
    private List<String> models;

    /**
     * The list is stored without copying, so later changes to the caller's list change this path's
     * hash.
     */
    public TreeValuePath(List<String> models) {
        this.models = models;
    }

    /**
     * Copies the parent's list, so a parent [a] extended by b gives [a, b] while the parent stays
     * [a].
     */
    public TreeValuePath(TreeValuePath parent, String model) {
        this.models = new ArrayList<String>(parent.models);
        this.models.add(model);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreeValuePath && models.equals(((TreeValuePath) o).models);
    }

    @Override
    public int hashCode() {
        return models.hashCode();
    }
}
