/*
 * Single-method callback interface that passes an int position to its implementer.
 */
package com.lormetro.bear.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int pos);
}
