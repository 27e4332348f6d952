package com.dorrivia.netter2015.appauth.model;

/**
 * Authentication actions, each with its string value.
 */


public enum AuthAction {

    LOGIN("login"),
    REFRESH("refresh"),
    LOGOUT("logout");
    /**
     * Wire string for each action, e.g. LOGIN carries "login".
     */
    public String value;

    AuthAction(String value) {
        this.value = value;
    }
}
