/*
 * Holds a node's model and view, which are fixed at construction, plus an id and two display flags
 * that are set afterwards. It turns them into the JSON object that Node nests.
 */
package com.fr.form.ui.tree;

import com.fr.json.JSONObject;

/**
 * What a tree node shows: model, view, its id in the tree and its display flags.
 */
public class NodeValue {
    private String model;
    private String view;
    private String id;
    /**
     * Written under the JSON key open.
     */
    private boolean expand;
    private boolean showCheck;

    public NodeValue(String model, String view) {
        this.model = model;
        this.view = view;
    }

    public String getModel() {
        return model;
    }

    public String getView() {
        return view;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /**
     * org.json drops a key whose value is put as null, so an id never set leaves no id key. Both
     * flags default to false.
     */
    JSONObject createJSON() {
        return JSONObject.create().put("model", model).put("view", view).put("id", id)
                .put("open", expand).put("showCheck", showCheck);
    }
}
