/*
 * isSuccess looks at code alone, and an int field starts at 0, so a reply that lacks code counts
 * as success.
 */
package com.obdeno.zgdt.bean;

/**
 * A server reply: code 0 is success, msg tells an error, data is the payload as JSON text.
 */
public class Resp {
    public int code;
    public String msg;
    public String data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getErrorMsg() {
        return msg;
    }
}
