// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseResBean:
// the common part of every server answer, {"code": 200, "msg": "ok", ...}.
package com.xh.common.base;

public class BaseResBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
