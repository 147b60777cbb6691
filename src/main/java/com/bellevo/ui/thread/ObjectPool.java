/*
 * Fixed-capacity pool whose array slots hold reusable objects. acquire takes from the first filled
 * slot and empties it; release stores into the first empty slot. Both lock on the items array.
 */
package com.bellevo.ui.thread;

public class ObjectPool<T> {
    protected Object[] items;

    public ObjectPool(int count) {
        items = new Object[count];
    }

    /**
     * Returns null when every slot is empty, which is always the case for a pool of capacity 0.
     */
    public T acquire() {
        T o = null;
        try {
            synchronized (items) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    if (items[i] != null) {
                        o = (T) items[i];
                        items[i] = null;
                        break;
                    }
                }
            }
            return o;
        } catch (Exception ignored) {
        }
        return o;
    }

    /**
     * When every slot is filled, the released object is not stored and is simply dropped.
     */
    public void release(T o) {
        try {
            synchronized (items) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    if (items[i] == null) {
                        items[i] = o;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
