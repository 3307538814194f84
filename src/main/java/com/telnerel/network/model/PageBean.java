/*
 * A generic page wrapper with firstPage and lastPage flags, a totalRow count and a List<T>;
 * getList returns null, not an empty list, when list was never set.
 */
package com.telnerel.network.model;

import java.util.List;

public class PageBean<T> {
    private boolean firstPage;
    private boolean lastPage;
    private int totalRow;
    private List<T> list;

    public boolean isFirstPage() { return firstPage; }
    public boolean isLastPage() { return lastPage; }
    public int getTotalRow() { return totalRow; }
    public List<T> getList() { return list; }
}
