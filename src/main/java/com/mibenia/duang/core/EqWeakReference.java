package com.mibenia.duang.core;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * 可比较的弱引用
 *
 */
public class EqWeakReference<T> extends WeakReference<T> {

    private final int hashCode;

    public EqWeakReference(T referent) {
        super(referent);
        hashCode = Objects.hashCode(referent);
    }

    /**
     * Equal when the referents are equal. A Reference argument is unwrapped first, and hashCode
     * is the referent's, kept from construction. Once the referent is collected, the reference
     * equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        Object me = get();
        if (me == null) {
            return this == other;
        }

        if (other instanceof Reference) {
            other = ((Reference) other).get();
        }

        return me.equals(other);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
