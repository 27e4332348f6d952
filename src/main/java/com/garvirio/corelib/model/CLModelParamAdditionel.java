/*
 * Key/value pair for an extra push parameter, rendered as a bracketed form field.
 */
package com.garvirio.corelib.model;

public class CLModelParamAdditionel {
    String key_param;
    String value_param;

    public CLModelParamAdditionel(String key_param, String value_param) {
        this.key_param = key_param;
        this.value_param = value_param;
    }

    public String getKey_param() {
        return key_param;
    }

    public void setKey_param(String key_param) {
        this.key_param = key_param;
    }

    public String getValue_param() {
        return value_param;
    }

    public void setValue_param(String value_param) {
        this.value_param = value_param;
    }

    /**
     * Returns true only when obj is the same type, has a non-null key and value, and both equal
     * this pair's. A null key or value on obj always gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        else {
            boolean result = false;
            if(obj instanceof CLModelParamAdditionel) {
                CLModelParamAdditionel cc = (CLModelParamAdditionel) obj;

                if(cc.getKey_param() != null && cc.getValue_param()!= null && cc.getKey_param().equals(this.key_param) && cc.getValue_param().equals(this.value_param))
                    result = true;
            }

           return result;
        }
    }

    /**
     * Example: key color and value red give push_additional_params[color]=red. Nulls become empty
     * strings.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("push_additional_params[").append(key_param==null?"":key_param).append("]=").append(value_param==null?"":value_param);
        return sb.toString();
    }
}
