package com.belrevex.open.fastaccess.channel.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Typed result of BelrevexHttpTaskWrapper; T is read from the subclass's type argument. */
public abstract class BelrevexHttpResponse<T> {

    public abstract void onSuccess(T value);

    public abstract void onError(BelrevexException e);

    Type getValueType() {
        // Only the direct superclass is read: a raw subclass or a deeper subclass chain falls back
        // to Object.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            // A generic subclass passing its own type variable yields that TypeVariable, not a
            // concrete class.
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
