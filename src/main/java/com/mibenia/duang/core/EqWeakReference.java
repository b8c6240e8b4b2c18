package com.mibenia.duang.core;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 可比较的弱引用
 *
 */
public class EqWeakReference<T> extends WeakReference<T> {

    public EqWeakReference(T referent) {
        super(referent);
    }

    /**
     * Equal when the referents are equal. A Reference argument is unwrapped first, and hashCode
     * uses the referent too.
     */
    @Override
    public boolean equals(Object other) {
        Object me = get();

        if (other instanceof Reference) {
            other = ((Reference) other).get();
        }

        return me.equals(other);
    }

    @Override
    public int hashCode() {
        return get().hashCode();
    }
}
