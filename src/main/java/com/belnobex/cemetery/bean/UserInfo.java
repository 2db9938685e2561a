/*
 * Declares UserInfo, an empty bean with no fields or methods.
 */
package com.belnobex.cemetery.bean;

public class UserInfo {
}
