/*
 * Orders PriorityComparator objects by their priority field alone, returning 1, 0 or -1; rank,
 * weight and sortOrder play no part.
 */
package com.pelralia.bolebao.network.data;

import java.util.Comparator;

public class PriorityComparator implements Comparator {
    public int priority;

    public int rank;

    public int weight;

    public int sortOrder;

    public int comparePriority(PriorityComparator o1, PriorityComparator o2) {
        return o1.priority > o2.priority ? 1 : (o1.priority == o2.priority ? 0 : -1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // This is a raw Comparator, so any argument that is not a PriorityComparator throws
        // ClassCastException here.
        return comparePriority((PriorityComparator) lhs, (PriorityComparator) rhs);
    }
}
