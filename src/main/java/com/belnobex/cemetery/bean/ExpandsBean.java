package com.belnobex.cemetery.bean;

/**
 * The expands of a list answer; the app reads none of them.
 */
public class ExpandsBean {
}
