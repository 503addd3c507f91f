// Stand-in for the maker's com.xh.common library class com.xh.common.http.BaseRequestCallBack:
// the answer of an HttpBusinessBaseReq request, on the main thread, parsed into T.
package com.xh.common.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseRequestCallBack<T> {

    /** T as the subclass declares it (Object when it is left open). */
    final Type type;

    public BaseRequestCallBack() {
        Class<?> c = getClass();
        while (c.getSuperclass() != BaseRequestCallBack.class) {
            c = c.getSuperclass();
        }
        Type t = c.getGenericSuperclass() instanceof ParameterizedType
                ? ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0] : Object.class;
        type = t instanceof Class || t instanceof ParameterizedType ? t : Object.class;
    }

    public abstract void successCallBack(T t);

    /** code: the body's code (or HTTP status) on a refusal, -1 on a network or parse error. */
    public abstract void failedCallBack(int code, String msg);
}
