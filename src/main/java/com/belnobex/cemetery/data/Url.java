/*
 * Backend addresses; the base comes from the backend.url system property when it is set.
 */
package com.belnobex.cemetery.data;

public class Url {
    public static final String BASE_URL = System.getProperty("backend.url", "https://backend.example");
    public static final String URL_VERSION = BASE_URL + "/api/appVM/fetch";
}
