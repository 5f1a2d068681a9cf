/*
 * Sorts a List in place with a recursive quicksort and a comparator supplied by the caller. sort()
 * stores the list, the comparator and a list accessor in fields that partition() and the pivot
 * strategy read, so one instance sorts one list at a time; sortList() uses a fresh instance. The
 * pivot is the median value of the first, middle and last elements of each range.
 */
package com.teldenex.urnik.util;

import java.util.List;

public class QuickSort {
    public enum PivotMode {
        FIRST_ELEMENT,
        LAST_ELEMENT,
        MEDIAN,
        MEDIAN_OF_THREE
    }

    private PivotStrategy pivotStrategy;
    private ElementAccessor accessor;
    private ElementComparator comparator;
    private List list;

    private static abstract class ElementAccessor {
        protected abstract Object getElement(int index);
        protected abstract void swap(int i, int j);
    }

    private abstract class PivotStrategy {
        protected abstract Object choosePivot(int start, int end);
    }

    private class MedianOfThreePivot extends PivotStrategy {

        @Override
        protected Object choosePivot(int start, int end) {
            // end is inclusive, so len is one less than the element count.
            int len = end - start;
            if (len <= 3) {
                accessor.getElement(start + len / 2);
            }

            Object first = accessor.getElement(start);
            Object second = accessor.getElement(start + len / 2);
            Object third = accessor.getElement(end);

            // Example: first 3, middle 1 and last 2 give 2, the middle value of the three.
            if (comparator.compare(first, second) < 0)
                if (comparator.compare(first, third) < 0)
                    if (comparator.compare(second, third) < 0)
                        return second;
                    else
                        return third;
                else
                    return first;
            else
                if (comparator.compare(first, third) < 0)
                    return first;
                else
                    if (comparator.compare(second, third) < 0)
                        return third;
                    else
                        return second;
        }
    }

    private class ListAccessor extends ElementAccessor {

        @Override
        protected Object getElement(int index) {
            return list.get(index);
        }

        @Override
        protected void swap(int i, int j) {
            Object t = list.get(i);
            list.set(i, list.get(j));
            list.set(j, t);
        }
    }

    public static abstract class ElementComparator<T> {
        public abstract int compare(T a, T b);
    }

    public QuickSort() {
        pivotStrategy = new MedianOfThreePivot();
    }

    public static <T> void sortList(List<T> list, ElementComparator<T> comparator) {
        new QuickSort().sort(list, comparator);
    }

    /**
     * Hoare-style split of the inclusive range begin..end: i stops at an element not below the
     * pivot, j stops at one not above it, and the two swap. Afterwards begin..j holds nothing
     * greater than the pivot and i..end nothing smaller, and each part with two or more elements
     * is sorted recursively.
     */
    private void partition(int begin, int end) {

        int i = begin;
        int j = end;

        Object pivot = pivotStrategy.choosePivot(begin, end);

        while (i <= j) {
            while (comparator.compare(accessor.getElement(i), pivot) < 0 && i < end) {
                i++;
            }
            while (comparator.compare(accessor.getElement(j), pivot) > 0 && j > begin) {
                j--;
            }
            if (i <= j) {
                accessor.swap(i, j);
                i++;
                j--;
            }
        }
        if (begin < j) partition(begin, j);
        if (i < end) partition(i, end);
    }

    public <T> void sort(List<T> list, ElementComparator<T> comparator) {
        this.accessor = new ListAccessor();
        this.comparator = comparator;
        this.list = list;
        // An empty list returns here before partition, which would otherwise receive end -1.
        if (list.size() == 0) return;
        partition(0, list.size() - 1);
    }
}
