/*
 * Generic single-method callback that passes one value of type T to the receiver.
 */
package com.lormetro.bear.listener;

public interface OnSmartClickListener<T> {
    /**
     * The value may be null, for example a dialog opened without options.
     */
    void onSmartClick(T t);
}
