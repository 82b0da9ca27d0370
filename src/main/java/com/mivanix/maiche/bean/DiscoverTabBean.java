/*
 * Read-only holder of one discover column's id, name and page size.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Column (tab) of the discover page, GetDiscoverPageInfo Columns.
 */
public class DiscoverTabBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String Name;
    /**
     * An int, so it reads as 0 when the value was never filled.
     */
    private int PageSize;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getPageSize() {
        return PageSize;
    }
}
