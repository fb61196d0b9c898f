/*
 * Checks TreeComboboxData built from three layers of list models. Each test serialises the tree
 * with toJSONString and walks it by index paths. The checks cover each node's model, view,
 * generated path id, and open and showCheck flags. They also cover containsAllByView lookups,
 * removal of repeated rows, and filter strings that prune the tree while keeping the path to each
 * match.
 */
package com.fr.form.ui.tree;

import com.fr.data.impl.TreeAttr;
import com.fr.general.data.ListDataModel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class TreeComboboxDataTest {

    /**
     * Layers are added in the order 2, 0, 1. Each row holds its ancestors' models, then its own
     * model, then its view. Layer 0 repeats row a and layer 1 repeats a/a1, so removeRepeat
     * decides whether those repeats become separate nodes.
     */
    private static TreeComboboxData tree(String filter, boolean multi, boolean ajax, boolean removeRepeat) throws Exception {
        List<LayerConfig> layers = new ArrayList<LayerConfig>();
        layers.add(new LayerConfig(2, new ListDataModel(Arrays.asList(
                new Object[]{"a", "a1", "x", "X"}, new Object[]{"b", "b1", "y", "Y"}))));
        layers.add(new LayerConfig(0, new ListDataModel(Arrays.asList(
                new Object[]{"a", "A"}, new Object[]{"b", "B"}, new Object[]{"a", "A"}))));
        layers.add(new LayerConfig(1, new ListDataModel(Arrays.asList(new Object[]{"a", "a1", "A1"},
                new Object[]{"a", "a2", "A2"}, new Object[]{"b", "b1", "B1"}, new Object[]{"a", "a1", "A1"}))));
        TreeComboboxData data = new TreeComboboxData(layers, filter, new TreeAttr(multi, ajax), removeRepeat);
        data.init(null);
        return data;
    }

    private static JSONArray roots(TreeComboboxData data) {
        return new JSONArray(data.toJSONString());
    }

    /**
     * Follows 0-based indexes through the "children" arrays. For example, node(roots, 0, 0, 0) is
     * the first child of the first child of the first root.
     */
    private static JSONObject node(JSONArray roots, int... path) {
        JSONObject node = roots.getJSONObject(path[0]);
        for (int i = 1; i < path.length; i++) {
            node = node.getJSONArray("children").getJSONObject(path[i]);
        }
        return node;
    }

    @Test
    public void buildsLayersWithIds() throws Exception {
        TreeComboboxData data = tree(null, false, false, true);
        JSONArray roots = roots(data);
        assertEquals(2, roots.length());
        JSONObject a = node(roots, 0);
        assertEquals("a", a.getString("model"));
        assertEquals("A", a.getString("view"));
        // Ids are 1-based positions joined by "-": the first root is "1", its second child "1-2",
        // and the first leaf under b/b1 "2-1-1".
        assertEquals("1", a.getString("id"));
        // With multi-select and ajax both off, nodes come open and show no check box.
        assertTrue(a.getBoolean("open"));
        assertFalse(a.getBoolean("showCheck"));
        // Only a1 and a2 remain under a, because the repeated a/a1 row was merged.
        assertEquals(2, a.getJSONArray("children").length());
        assertEquals("1-2", node(roots, 0, 1).getString("id"));
        JSONObject x = node(roots, 0, 0, 0);
        assertEquals("1-1-1", x.getString("id"));
        assertEquals("X", x.getString("view"));
        assertEquals("2-1-1", node(roots, 1, 0, 0).getString("id"));

        // With true, each view path must run down to a leaf, so {A, A1} alone fails. With false a
        // shorter path is enough, but B1 is not under A.
        assertTrue(data.containsAllByView(new String[][]{{"A", "A1", "X"}, {"B", "B1", "Y"}}, true));
        assertFalse(data.containsAllByView(new String[][]{{"A", "A1"}}, true));
        assertTrue(data.containsAllByView(new String[][]{{"A", "A1"}}, false));
        assertFalse(data.containsAllByView(new String[][]{{"A", "B1"}}, false));

        roots = roots(tree(null, false, false, false));
        // Without removing repeats, the second layer-0 "a" row becomes a third root. The repeated
        // a/a1 row gives the first root a third child.
        assertEquals(3, roots.length());
        assertEquals(3, node(roots, 0).getJSONArray("children").length());
    }

    @Test
    public void flagsAndFilters() throws Exception {
        // An empty filter keeps every node. Multi-select puts check boxes on children, and ajax
        // leaves roots closed.
        JSONArray roots = roots(tree("", true, true, true));
        assertTrue(node(roots, 0, 0).getBoolean("showCheck"));
        assertFalse(node(roots, 0).getBoolean("open"));

        // one-part filters match at any depth, by view or model, and keep the path to the match
        roots = roots(tree("X;b1", false, true, true));
        assertEquals(2, roots.length());
        assertTrue(node(roots, 0).getBoolean("open"));
        // The match X keeps root a, but only its a1 branch, and the leaf keeps its original id
        // "1-1-1". The match b1 keeps b and its child y.
        assertEquals(1, node(roots, 0).getJSONArray("children").length());
        assertEquals("1-1-1", node(roots, 0, 0, 0).getString("id"));
        assertEquals("y", node(roots, 1, 0, 0).getString("model"));

        // The blank part after ";" adds nothing. "a,,a2" keeps only root a with child a2, whose id
        // becomes "1-1" inside the pruned tree instead of its unfiltered "1-2".
        roots = roots(tree("a,,a2; ", false, false, true));
        assertEquals(1, roots.length());
        assertEquals(1, node(roots, 0).getJSONArray("children").length());
        assertEquals("a2", node(roots, 0, 0).getString("model"));
        assertEquals("1-1", node(roots, 0, 0).getString("id"));
    }
}
