/*
 * Single-method callback interface that hands an untyped Object result to its implementer.
 */
package com.lormetro.bear.listener;

public interface OnDismissListener {
    void onDismiss(Object result);
}
