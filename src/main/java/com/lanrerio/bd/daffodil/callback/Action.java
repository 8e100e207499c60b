/*
 * Callback with a single no-argument perform method that returns nothing.
 */
package com.lanrerio.bd.daffodil.callback;

public interface Action {
    void perform();
}
