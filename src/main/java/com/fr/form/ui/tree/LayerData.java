package com.fr.form.ui.tree;

import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The model/view pairs of one tree layer, grouped by the path of their parent.
 */
public class LayerData {
    /**
     * Kept rows in row order; for layer 0 these are the roots.
     */
    private List<Dictionary.MV> mvs = new ArrayList<Dictionary.MV>();
    private Map<TreeValuePath, List<Dictionary.MV>> childrenByPath = new HashMap<TreeValuePath, List<Dictionary.MV>>();

    /**
     * @param calculator   not needed: the layer's data model comes already evaluated
     * @param removeRepeat drop a row whose model repeats one of the same parent path
     */
    public LayerData(LayerConfig config, Calculator calculator, boolean removeRepeat) {
        int layer = config.getIndex();
        DataModel dataModel = config.getDataModel();
        // Duplicates are judged on path plus model, so the same model under two different parents
        // is kept both times.
        Set<TreeValuePath> seen = new HashSet<TreeValuePath>();
        for (int row = 0; row < dataModel.getRowCount(); row++) {
            List<String> ancestors = new ArrayList<String>();
            for (int col = 0; col < layer; col++) {
                ancestors.add(Utils.objectToString(dataModel.getValueAt(row, col)));
            }
            // For layer 0 the path is empty, so every root lands under the empty path.
            TreeValuePath path = new TreeValuePath(ancestors);
            String model = Utils.objectToString(dataModel.getValueAt(row, layer));
            // Set.add returns false for a repeat; the first row wins.
            if (removeRepeat && !seen.add(new TreeValuePath(path, model))) {
                continue;
            }
            Dictionary.MV mv = new Dictionary.MV(model, Utils.objectToString(dataModel.getValueAt(row, layer + 1)));
            // The same MV objects appear in both mvs and childrenByPath.
            mvs.add(mv);
            List<Dictionary.MV> children = childrenByPath.get(path);
            if (children == null) {
                children = new ArrayList<Dictionary.MV>();
                childrenByPath.put(path, children);
            }
            children.add(mv);
        }
    }

    public int getRowCount() {
        return mvs.size();
    }

    public String getModel(int i) {
        // Models come from objectToString, which makes the cast hold.
        return (String) mvs.get(i).getModel();
    }

    public String getView(int i) {
        return (String) mvs.get(i).getView();
    }

    /**
     * The pairs whose ancestors are the given path, in row order.
     */
    public List<Dictionary.MV> getMVsAsChildren(TreeValuePath parentPath) {
        List<Dictionary.MV> children = childrenByPath.get(parentPath);
        // The returned list is the internal one, or an immutable empty one; callers must not add
        // to it.
        return children == null ? Collections.<Dictionary.MV>emptyList() : children;
    }
}
