/*
 * Host object for the API routes: ApiControllerAdapter builds one instance and hands it to every
 * route handler. The ossmini handlers call the method matching their depth, e.g. ossminiv10 for
 * ten segments. Every method returns an empty string.
 */
package com.belnobex.cemetery.component;

public class ApiController {

    /**
     * Same prefixes as the path rules registered in ApiControllerAdapter.
     */
    private static final String MATCH_PREFIX = "/api/";
    private static final String OSSMINI_MATCH_PREFIX = "/ossmini/";

    String v1() {
        return "";
    }

    String v2() {
        return "";
    }

    String v3() {
        return "";
    }

    String v4() {
        return "";

    }

    String v5() {
        return "";
    }

    String v6() {
        return "";
    }

    String v7() {
        return "";
    }

    String v8() {
        return "";
    }

    String v9() {
        return "";
    }

    String v10() {
        return "";
    }

    /**
     * Result source for ApiControllerOssminiv1Handler, i.e. requests like /ossmini/x.
     */
    String ossminiv1() {
        return "";
    }

    String ossminiv2() {
        return "";
    }

    String ossminiv3() {
        return "";
    }

    String ossminiv4() {
        return "";

    }

    String ossminiv5() {
        return "";
    }

    String ossminiv6() {
        return "";
    }

    String ossminiv7() {
        return "";
    }

    String ossminiv8() {
        return "";
    }

    String ossminiv9() {
        return "";
    }

    String ossminiv10() {
        return "";
    }

}
