/*
 * Holds the fields common to parsed server responses: the success flag and a check string.
 */
package com.dorrivia.netter2015.responses;

import com.dorrivia.netter2015.x_base.BaseSerializable;

public class BaseResponse extends BaseSerializable {
    /**
     * Key names that LoginResponse and ValidationResponse look up in the parsed plist dictionary.
     */
    protected static final String SUCCESS = "CodeOk";
    protected static final String CHECK = "check";

    protected boolean codeOK;
    protected String check;

    public BaseResponse(boolean OK) {
        this.codeOK = OK;
    }

    public boolean isCodeOK() {
        return codeOK;
    }

    public void setCodeOK(boolean codeOK) {
        this.codeOK = codeOK;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
