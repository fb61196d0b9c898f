/*
 * Builds a forest of dropdown-tree nodes from per-layer data, decides which nodes are kept,
 * expanded and checkable, gives kept nodes dash-joined ids and serializes the kept roots to a JSON
 * array. The constructor parses the filter string into node passers. init must run before
 * containsAllByView or toJSONString, because init sorts the layer configs, loads one LayerData per
 * layer and builds the nodes. Roots come from the rows of the first layer, and each deeper layer
 * supplies children for the path of ancestor models. Without a filter every node is marked valid;
 * with one, validity is set only by the passers.
 */
package com.fr.form.ui.tree;

import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.form.ui.TreeComboBoxDataFilter;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONString;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下拉树的树节点存数据对象
 * 对于中间节点重复值进行排除或过滤操作
 */
public class  TreeComboboxData implements JSONString {
    /**
     * Sorted in place by init, so the caller's list order changes; its position after sorting is
     * the tree depth.
     */
    private List<LayerConfig> layerConfigList;
    private List<LayerData> layerDatas;
    /**
     * One passer per non-empty filter entry; every passer is run on every root.
     */
    private List<NodePasser> nodePassers;
    private boolean hasFilter;
    private boolean removeRepeat = true;
    /**
     * Root nodes in layer-0 row order; root ids are numbered in this order.
     */
    private List<Node<NodeValue>> nodes = new ArrayList<Node<NodeValue>>();
    private TreeAttr treeAttr;

    /**
     * The filter string is parsed into String arrays; an entry with several strings becomes a
     * layer passer and a single string becomes a single-node passer.
     */
    public TreeComboboxData(List<LayerConfig> layerConfigList, String filterString, TreeAttr treeAttr, boolean removeRepeat) {
        nodePassers = new ArrayList<NodePasser>();
        this.layerConfigList = layerConfigList;
        layerDatas = new ArrayList<LayerData>();
        this.treeAttr = treeAttr;
        this.removeRepeat = removeRepeat;
        List<String[]> filterArray = new ArrayList<String[]>();
        TreeComboBoxDataFilter.createFilterArrayList(filterString, filterArray);
        this.hasFilter = !filterArray.isEmpty();
        if (hasFilter) {
            initDataPassers(filterArray);
        }
    }

    /**
     * Sorting must come before loading, since the position in layerDatas is used as depth when
     * building children. Each call appends to layerDatas and nodes.
     */
    public void init(Calculator calculator) throws TableDataException {
        Collections.sort(layerConfigList, new Comparator<LayerConfig>() {
            @Override
            public int compare(LayerConfig o1, LayerConfig o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        initAllLayers(calculator);
        initLayerNodes();
    }

    /**
     * Every path must match; an empty values array gives true.
     */
    public boolean containsAllByView(String[][] values, boolean compareValueLength) {
        for (String[] value : values) {
            if (!containsByView(value, compareValueLength)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With compareValueLength the path needs one entry per layer, so with three layers ["A","B"]
     * fails; without it any prefix path that exists matches. Node validity is not checked here.
     */
    private boolean containsByView(String[] value, boolean compareValueLength) {
        if (compareValueLength && value.length != layerDatas.size()) {
            return false;
        }
        Node<NodeValue> node = null;
        for (String s : value) {
            node = getChildNodeByView(node, s);
            if (node == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the first node with an equal view, so duplicate views under one parent resolve to the
     * first.
     */
    private Node<NodeValue> getChildNodeByView(Node<NodeValue> parent, String view) {
        List<Node<NodeValue>> cs;
        if (parent == null) {
            cs = nodes;
        } else {
            cs = parent.getChildren();
        }
        for (Node<NodeValue> node : cs) {
            if (node.getValue().getView().equals(view)) {
                return node;
            }
        }
        return null;
    }

    private void initAllLayers(Calculator calculator) {
        for (LayerConfig layerConfig : layerConfigList) {
            layerDatas.add(new LayerData(layerConfig, calculator, removeRepeat));
        }
    }

    private void initLayerNodes() throws TableDataException {
        initStructureAndMV();
        traversalTrees();
    }

    /**
     * The first layer must exist, because get(0) is read; each of its rows becomes a root whose
     * model starts the path for layer 1.
     */
    private void initStructureAndMV() throws TableDataException {
        LayerData layerData = layerDatas.get(0);
        int rowCount = layerData.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String model = layerData.getModel(i);
            String view = layerData.getView(i);
            NodeValue value = new NodeValue(model, view);
            Node<NodeValue> root = new Node<NodeValue>(value);
            initChildren(root, new TreeValuePath(Collections.singletonList(model)), 1);
            nodes.add(root);
        }
    }

    private void traversalTrees() {
        for (Node<NodeValue> root : nodes) {
            traversalTree(root);
        }
        setIds();
    }

    /**
     * The counter only advances for valid roots, so ids stay contiguous: roots valid, invalid,
     * valid get "1" and "2".
     */
    private void setIds() {
        int rootId = 1;
        for (Node<NodeValue> root : nodes) {
            if (root.isValid()) {
                setRootAndChildrenID(null, root, rootId++);
            }
        }
    }

    /**
     * Ids join the parent id with the child's position among valid siblings: the second valid
     * child of "1" is "1-2", and its first valid child is "1-2-1".
     */
    private void setRootAndChildrenID(String root, Node<NodeValue> current, int id) {
        String curId = root == null ? String.valueOf(id) : root + "-" + id;
        current.getValue().setId(curId);
        int children = 1;
        for (Node<NodeValue> child : current.getChildren()) {
            if (child.isValid()) {
                setRootAndChildrenID(curId, child, children++);
            }
        }
    }

    /**
     * Validity is settled first; expansion and check flags are then set on every node, valid or
     * not.
     */
    private void traversalTree(Node<NodeValue> root) {
        setIfPass(root);
        setIfExpand(root);
        setIfShowCheck(root);
    }

    private void setIfShowCheck(Node<NodeValue> root) {
        if (treeAttr.isMultipleSelection()) {
            setAllShowCheck(root);
        }
    }

    private void setAllShowCheck(Node<NodeValue> current) {
        current.getValue().setShowCheck(true);
        for (Node<NodeValue> child : current.getChildren()) {
            setAllShowCheck(child);
        }
    }

    /**
     * With a filter, or when the tree is not ajax, the whole subtree is expanded; otherwise the
     * flags are left untouched.
     */
    private void setIfExpand(Node<NodeValue> root) {
        if (hasFilter || !treeAttr.isAjax()) {
            root.getValue().setExpand(true);
            for (Node<NodeValue> child : root.getChildren()) {
                setIfExpand(child);
            }
        }
    }

    /**
     * Each passer starts at the root with layer index 0.
     */
    private void setIfPass(Node<NodeValue> root) {
        if (hasFilter) {
            for (NodePasser nodePasser : nodePassers) {
                nodePasser.passTreeNodes(root, 0);
            }
        } else {
            root.setAllValid();
        }
    }

    /**
     * Recursion stops after the last layer. The path grows by one model per level: root "A" and
     * child "B" ask layer 2 for children of [A, B].
     */
    private void initChildren(Node<NodeValue> parent, TreeValuePath parentPath, int layerIndex) {
        if (layerIndex >= layerDatas.size()) {
            return;
        }
        LayerData layerData = layerDatas.get(layerIndex);
        List<Dictionary.MV> mvsAsChildren = layerData.getMVsAsChildren(parentPath);
        for (Dictionary.MV mv : mvsAsChildren) {
            String model = Utils.objectToString(mv.getModel());
            String view = Utils.objectToString(mv.getView());
            NodeValue value = new NodeValue(model, view);
            Node<NodeValue> child = new Node<NodeValue>(value);
            initChildren(child, new TreeValuePath(parentPath, model), layerIndex + 1);
            parent.addChild(child);
        }
    }

    /**
     * Each valid root is followed by a comma, and the last comma is replaced by "]". The
     * hasValidNode check keeps "[" from being replaced when nothing was appended, so the empty
     * case yields "[]".
     */
    @Override
    public String toJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (hasValidNode()) {
            for (Node<NodeValue> node : nodes) {
                if (node.isValid()) {
                    sb.append(node.toJSONString()).append(",");
                }
            }
            sb.replace(sb.length() - 1, sb.length(), "]");
        } else {
            sb.append("]");
        }
        return sb.toString();
    }

    private boolean hasValidNode() {
        boolean hasValidNode = false;
        for (Node<NodeValue> node : nodes) {
            if (node.isValid()) {
                hasValidNode = true;
                break;
            }
        }
        return hasValidNode;
    }

    /**
     * Zero-length filter arrays add no passer.
     */
    private void initDataPassers(List<String[]> filterArray) {
        for (String[] filter : filterArray) {
            if (filter.length > 1) {
                this.nodePassers.add(createLayerNodePasser(filter));
            } else if (filter.length == 1) {
                this.nodePassers.add(createSingleNodePasser(filter));
            }
        }
    }

    /**
     * 会过滤所有符合条件的节点
     */
    private NodePasser createSingleNodePasser(final String[] filter) {
        // The filter is checked at the node's depth against its view and model. A match marks the
        // whole subtree valid. Otherwise all children are searched, and a node with any matching
        // descendant is marked valid, so ancestors of a match stay visible. The loop does not stop
        // at the first hit, so every match below is marked.
        return new NodePasser() {

            @Override
            public boolean passTreeNodes(Node<NodeValue> current, int layerIndex) {
                NodeValue nodeValue = current.getValue();
                boolean pass = TreeComboBoxDataFilter.fixFilterValueOrText(filter, nodeValue.getView(),
                        nodeValue.getModel(), layerIndex);
                boolean hasPassLeaf = false;
                if (pass) {
                    current.setAllValid();
                } else {
                    for (Node<NodeValue> leaf : current.getChildren()) {
                        if (passTreeNodes(leaf, layerIndex + 1)) {
                            hasPassLeaf = true;
                        }
                    }
                    if (hasPassLeaf) {
                        current.setValid();
                    }
                }
                return pass || hasPassLeaf;
            }
        };
    }

    /**
     * 过滤对应关系，非一层一层过滤，子节点如果符合条件，孙子就不用再判断了。过滤长度为一的数组不会进入这里
     */
    private NodePasser createLayerNodePasser(final String[] filter) {
        // The filter element for the node's depth is checked against its view and model. A hit on
        // the last element marks the whole subtree valid. An earlier hit marks only this node and
        // tests its children against the next element. With ["A","B"], a root matching A is kept,
        // and its children matching B are kept with their subtrees. A miss stops descent, but a
        // hit parent stays valid even when no child hits.
        return new NodePasser() {

            @Override
            public boolean passTreeNodes(Node<NodeValue> current, int layerIndex) {
                NodeValue nodeValue = current.getValue();
                boolean hit = TreeComboBoxDataFilter.fixFilterValueOrText(filter, nodeValue.getView(),
                        nodeValue.getModel(), layerIndex);
                if (hit) {
                    if (layerIndex >= filter.length - 1) {
                        current.setAllValid();
                    } else {
                        current.setValid();
                        for (Node<NodeValue> leaf : current.getChildren()) {
                            passTreeNodes(leaf, layerIndex + 1);
                        }
                    }
                }
                return hit;
            }
        };
    }

    private interface NodePasser {
        public boolean passTreeNodes(Node<NodeValue> node, int layerIndex);
    }
}
