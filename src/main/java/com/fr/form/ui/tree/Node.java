/*
 * Builds a generic tree of node values whose JSON shows only children marked valid. Nodes start
 * invalid and are marked one at a time by setValid, or a whole subtree at once by setAllValid.
 * Serialising walks depth first: each node's value makes its JSON object, and its valid children
 * are nested under children.
 */
package com.fr.form.ui.tree;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONString;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node; only valid nodes are shown.
 */
public class Node<T extends NodeValue> implements JSONString {
    private T value;
    private List<Node<T>> children = new ArrayList<Node<T>>();
    /**
     * False until setValid or setAllValid is called; nothing resets it.
     */
    private boolean valid;

    public Node(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Returns the live list, so changes made through it alter this node.
     */
    public List<Node<T>> getChildren() {
        return children;
    }

    public void addChild(Node<T> child) {
        children.add(child);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid() {
        valid = true;
    }

    /**
     * Makes this node and all its descendants valid.
     */
    public void setAllValid() {
        // Recurses once per level, so the depth of the tree sets the stack depth.
        valid = true;
        for (Node<T> child : children) {
            child.setAllValid();
        }
    }

    private JSONObject createJSON() {
        JSONObject json = value.createJSON();
        JSONArray validChildren = new JSONArray();
        for (Node<T> child : children) {
            // An invalid child hides its whole subtree, even descendants that are valid.
            if (child.isValid()) {
                validChildren.put(child.createJSON());
            }
        }
        // Without valid children the key is left out rather than written as an empty array.
        if (validChildren.length() > 0) {
            json.put("children", validChildren);
        }
        return json;
    }

    /**
     * This node with its valid children, e.g. {"model":"a","view":"A","id":"1","open":true,
     * "showCheck":false,"children":[...]}.
     */
    public String toJSONString() {
        // This node's own valid flag is not checked here, so the node it is called on is always
        // written.
        return createJSON().toString();
    }
}
