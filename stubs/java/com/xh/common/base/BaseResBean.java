// Stand-in for the maker's com.xh.common library class com.xh.common.base.BaseResBean.
package com.xh.common.base;

/**
 * The common part of every server answer: {"code": 200, "msg": "ok", ...}.
 */
public class BaseResBean {
    private int code;
    private String msg;

    public BaseResBean() {
    }

    public BaseResBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
