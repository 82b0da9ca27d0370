package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * An entry sorted by its first letter (see PinyinComparator).
 */
public class SortModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }
}
