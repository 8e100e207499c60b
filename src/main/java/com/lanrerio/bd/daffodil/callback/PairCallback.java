/*
 * Callback that hands two int values to onChanged and returns nothing.
 */
package com.lanrerio.bd.daffodil.callback;

public interface PairCallback {
    void onChanged(int first, int second);
}
