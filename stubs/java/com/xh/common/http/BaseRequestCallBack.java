// Stand-in for the maker's com.xh.common library class com.xh.common.http.BaseRequestCallBack.
package com.xh.common.http;

import com.google.gson.reflect.TypeToken;
import com.xh.common.base.BaseResBean;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of a request made by {@link HttpBusinessBaseReq}, on the main thread. T, read from
 * the subclass's declaration ({@link #getType()}), is what the answer is parsed into: the whole
 * body when T is a {@link BaseResBean} (such as {@link CommonResBean}), else the body's "data".
 */
public abstract class BaseRequestCallBack<T> {

    private final Type type = resolveType();

    public abstract void successCallBack(T t);

    /**
     * code: the body's code when the server answered one other than 200 (or an HTTP error code),
     * -1 for a network or parse error.
     */
    public abstract void failedCallBack(int code, String msg);

    /**
     * The T of this callback, Object when the subclass leaves it open.
     */
    public Type getType() {
        return type;
    }

    /**
     * Whether the whole body (not its "data") is parsed into T.
     */
    public boolean isWholeBodyType() {
        Class<?> raw = rawClass(type);
        return raw != null && BaseResBean.class.isAssignableFrom(raw);
    }

    static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        return null;
    }

    /**
     * Walks from the concrete class up to BaseRequestCallBack, resolving type variables on the way.
     */
    private Type resolveType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = getClass();
        while (cls != null && cls != BaseRequestCallBack.class) {
            Type superType = cls.getGenericSuperclass();
            Class<?> superClass = cls.getSuperclass();
            if (superType instanceof ParameterizedType && superClass != null) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bindings.put(vars[i], substitute(args[i], bindings));
                }
            }
            cls = superClass;
        }
        Type t = bindings.get(BaseRequestCallBack.class.getTypeParameters()[0]);
        if (t != null && !(t instanceof TypeVariable)) {
            t = substitute(t, bindings);
        }
        if (t == null || t instanceof TypeVariable) {
            return Object.class;
        }
        return t;
    }

    /**
     * type with the bound type variables replaced (inside parameterized types too).
     */
    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null ? bound : type;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments();
            Type[] resolved = new Type[args.length];
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                resolved[i] = substitute(args[i], bindings);
                changed |= resolved[i] != args[i];
            }
            if (!changed || !(p.getRawType() instanceof Class)) {
                return type;
            }
            return TypeToken.getParameterized(p.getRawType(), resolved).getType();
        }
        if (type instanceof WildcardType) {
            WildcardType w = (WildcardType) type;
            Type[] upper = w.getUpperBounds();
            if (w.getLowerBounds().length == 0 && upper.length == 1) {
                Type u = substitute(upper[0], bindings);
                return u == upper[0] ? type : u;
            }
        }
        return type;
    }
}
