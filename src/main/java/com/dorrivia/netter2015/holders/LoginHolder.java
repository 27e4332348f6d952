package com.dorrivia.netter2015.holders;

import java.io.Serializable;

/**
 * Marks that a user signed in with an account; stored by Dao.writeLogin. Callers only test it
 * for null.
 */
public class LoginHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    public static LoginHolder getProMockup() {
        return new LoginHolder();
    }
}
