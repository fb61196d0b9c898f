package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter text of a tree combo box: entries split by ";", each a list of values, one per layer,
 * split by ",".
 */
public class TreeComboBoxDataFilter {

    private TreeComboBoxDataFilter() {
    }

    /**
     * Adds one array per entry to out; blank values and entries without values are dropped.
     */
    public static void createFilterArrayList(String filter, List<String[]> out) {
        if (StringUtils.isBlank(filter)) {
            return;
        }
        // String.split drops trailing empty strings, and blank values are skipped, so "a,b;;c,
        // ,d;" gives [a, b] and [c, d]. Values are not trimmed: " c" stays " c".
        for (String entry : filter.split(";")) {
            List<String> parts = new ArrayList<String>();
            for (String part : entry.split(",")) {
                if (StringUtils.isNotBlank(part)) {
                    parts.add(part);
                }
            }
            if (!parts.isEmpty()) {
                out.add(parts.toArray(new String[parts.size()]));
            }
        }
    }

    /**
     * Whether the filter value for the layer equals the node's view or model. A one-value filter
     * applies to every layer; a layer past the filter's values never matches.
     */
    public static boolean fixFilterValueOrText(String[] filter, String view, String model, int layer) {
        String part;
        // A filter {"x"} matches at any layer; {"a","b"} compares "b" at layer 1 and returns false
        // at layer 2.
        if (filter.length == 1) {
            part = filter[0];
        } else if (layer < filter.length) {
            part = filter[layer];
        } else {
            return false;
        }
        return ComparatorUtils.equals(part, view) || ComparatorUtils.equals(part, model);
    }
}
