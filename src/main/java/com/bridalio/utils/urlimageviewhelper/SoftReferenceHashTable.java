/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim a value
 * while its key stays in the table. put and remove return the previous value, or null once that
 * value has been reclaimed. get also removes an entry whose value was reclaimed and returns null,
 * so stale keys are dropped when they are looked up.
 */
package com.bridalio.utils.urlimageviewhelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
    Hashtable<K, SoftReference<V>> mTable;
    public SoftReferenceHashTable() {
        mTable = new Hashtable<K, SoftReference<V>>();
    }

    public V put(K key, V value) {
        SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
        if (old == null)
            return null;
        return old.get();
    }

    @SuppressWarnings("unchecked")
    public V get(K key) {
        SoftReference<V> val = mTable.get(key);
        if (val == null)
            return null;
        V ret = val.get();
        if (ret == null)
            mTable.remove(key);
        return ret;
    }

    public V remove(K k) {
        SoftReference<V> v = mTable.remove(k);
        if (v == null)
            return null;
        return v.get();
    }
}
