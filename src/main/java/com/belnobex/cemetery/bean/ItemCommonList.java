/*
 * Generic list answer: code and data are read through getters, while expands, of type E, has no
 * getter; an unset code reads 0.
 */
package com.belnobex.cemetery.bean;

import java.util.List;

/**
 * A list answer of the backend: its code, the records and their expands.
 */
public class ItemCommonList<T, E> {
    private int code;
    private List<T> data;
    private E expands;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
