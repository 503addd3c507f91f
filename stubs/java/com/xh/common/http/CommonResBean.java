// Stand-in for the maker's com.xh.common library class com.xh.common.http.CommonResBean:
// a whole server answer, {"code": 200, "msg": "ok", "data": ...}.
package com.xh.common.http;

import com.xh.common.base.BaseResBean;

public class CommonResBean<T> extends BaseResBean {
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonResBean{code=" + getCode() + ", msg='" + getMsg() + "', data=" + data + "}";
    }
}
