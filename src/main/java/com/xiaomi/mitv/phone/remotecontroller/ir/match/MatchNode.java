/*
 * Holds one node of the match tree stored in an indexed list, with links kept as indexes.
 * nextChildIndex walks the children in order, and select restarts both the walk and the node's
 * code set.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.match;

import java.util.List;

/**
 * A node of the match tree: the code tried at it (entry), its children (the codes to try next
 * once this one worked) and the position of the child being tried (childPos, -1 before the first).
 */
public class MatchNode {
    /**
     * This node's place in the tree's list; childIndexes and parentIndex point to such places.
     */
    public int index;
    /**
     * -1 until a parent is set.
     */
    public int parentIndex = -1;
    public int level;
    public int childPos = -1;
    public List<Integer> childIndexes;
    public List<String> keysetIds;
    public MatchEntry entry;

    public int getCurChildIndex() {
        // Returns the position within childIndexes, not the child's own index.
        return childPos;
    }

    public int getSiblingCount() {
        // Counts this node's children.
        return childIndexes == null ? 0 : childIndexes.size();
    }

    /** Moves to the next child and returns its index, or -1 when none is left. */
    public int nextChildIndex() {
        // With childIndexes [4,7] and childPos -1, the calls return 4, then 7, then -1 with
        // childPos left at 1.
        if (childIndexes == null || childPos + 1 >= childIndexes.size()) {
            return -1;
        }
        childPos++;
        return childIndexes.get(childPos);
    }

    /** Makes this node the one being tried: its code from the first datum, its children anew. */
    public void select() {
        // Restarts the child walk, so the next nextChildIndex returns the first child again.
        childPos = -1;
        if (entry != null) {
            entry.curIndex = 0;
        }
    }
}
