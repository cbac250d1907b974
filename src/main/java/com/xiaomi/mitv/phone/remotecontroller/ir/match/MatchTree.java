/*
 * Holds the state of walking through candidate IR codes while a device is matched. Tree nodes sit
 * in a SparseArray keyed by index, extra entries sit in a list, and a cursor made of curTreeIndex
 * and curEntry marks the code being tried. Load the nodes, set rootIndex and add the entries, then
 * call reset before reading curEntry. After that, enterChild moves the cursor down one level each
 * time a code has worked.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.match;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes to try when matching a device: a tree (each node a code; a node's children are tried
 * after it worked, a leaf that works is the match) followed by extra entries tried one by one.
 * curStep counts the root's children tried, then the extra entries.
 */
public class MatchTree {
    public int device;
    public int brand;
    public int entrys;
    public int rootIndex;
    public int version;
    public boolean pruningKey;
    public boolean keyNameMatched;
    /**
     * Keyed by node index: rootIndex, curTreeIndex and each node's parentIndex are keys into it,
     * and get returns null for a key that has no node.
     */
    public SparseArray<MatchNode> nodes = new SparseArray<MatchNode>();
    public MatchEntry curEntry;
    public List<MatchEntry> extraEntries = new ArrayList<MatchEntry>();
    public int curStep;
    public int entryCount;
    public int extraCount;
    public int extraIndex;
    public int savedStep = -1;
    public int curTreeIndex;

    /**
     * A null list is ignored. Each call appends, so two calls accumulate, and extraCount always
     * equals the list size afterwards.
     */
    public void addEntries(List<MatchEntry> entries) {
        if (entries != null) {
            extraEntries.addAll(entries);
            extraCount = extraEntries.size();
        }
    }

    /** Back to the first code: the root's first child, or the first extra entry. */
    public void reset() {
        curStep = 0;
        extraIndex = 0;
        savedStep = -1;
        curEntry = null;
        // Every node's childPos goes back to -1 before the root is asked for a child, so a new
        // pass does not carry on from where an earlier one stopped.
        for (int i = 0; i < nodes.size(); i++) {
            nodes.valueAt(i).childPos = -1;
        }
        MatchNode root = nodes.get(rootIndex);
        // With no node at rootIndex the tree contributes nothing: entryCount is 0 and first is
        // null.
        entryCount = root == null ? 0 : root.getSiblingCount();
        MatchNode first = root == null ? null : nodes.get(root.nextChildIndex());
        if (first != null) {
            first.select();
            curTreeIndex = first.index;
            curEntry = first.entry;
        } else if (extraCount > 0) {
            entryCount = 0;
            curEntry = extraEntries.get(0);
            curEntry.curIndex = 0;
        }
    }

    /**
     * Tree steps plus extra entries. For example, an entryCount of 4 and two extra entries give 6.
     */
    public int getTotalCount() {
        return entryCount + extraCount;
    }

    public MatchNode getParent(MatchNode node) {
        return nodes.get(node.parentIndex);
    }

    /**
     * Gives "" instead of null when there is no entry, no current IR data or no key name, so
     * callers can show the result directly.
     */
    public String getCurKeyName() {
        return curEntry == null || curEntry.getCurIrData() == null || curEntry.getCurIrData().keyName == null
                ? "" : curEntry.getCurIrData().keyName;
    }

    /** Moves to the first child of the current node; false at a leaf. */
    public boolean enterChild() {
        MatchNode node = nodes.get(curTreeIndex);
        // child is null when curTreeIndex has no node or that node gives no next child. In both
        // cases the cursor stays where it was.
        MatchNode child = node == null ? null : nodes.get(node.nextChildIndex());
        if (child == null) {
            return false;
        }
        child.select();
        curTreeIndex = child.index;
        curEntry = child.entry;
        return true;
    }

    /** A pruning tree ends in a match as soon as one path of keys has been confirmed. */
    public boolean supportsPartialMatch() {
        return pruningKey;
    }
}
