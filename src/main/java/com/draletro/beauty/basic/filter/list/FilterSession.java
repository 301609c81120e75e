package com.draletro.beauty.basic.filter.list;

/**
 * Which of two lists that exclude each other holds the current choice: the style list or the
 * filter list. Choosing in one list takes the choice from the other.
 */
public interface FilterSession {

    void selectStyle();

    void selectFilter();

    boolean isStyleSelected();
}
