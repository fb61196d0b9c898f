package com.fr.data.impl;

/**
 * Tree widget settings: check boxes for multiple selection, loading of children on demand.
 */
public class TreeAttr {
    private boolean multipleSelection;
    /**
     * When true, children are loaded on demand rather than all at once.
     */
    private boolean ajax;

    public TreeAttr(boolean multipleSelection, boolean ajax) {
        this.multipleSelection = multipleSelection;
        this.ajax = ajax;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public boolean isAjax() {
        return ajax;
    }
}
