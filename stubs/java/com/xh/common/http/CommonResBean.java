// Stand-in for the maker's com.xh.common library class com.xh.common.http.CommonResBean.
package com.xh.common.http;

import com.xh.common.base.BaseResBean;

/**
 * A whole server answer: {"code": 200, "msg": "ok", "data": ...}.
 */
public class CommonResBean<T> extends BaseResBean {
    private T data;

    public CommonResBean() {
    }

    public CommonResBean(int code, String msg, T data) {
        super(code, msg);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResBean{code=" + getCode() + ", msg='" + getMsg() + "', data=" + data + "}";
    }
}
