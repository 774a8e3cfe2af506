/*
 * Single callback that takes no arguments and returns nothing, invoked by whoever holds it.
 */
package com.pelralia.bolebao.listener;

public interface MycallInterface {
    public void method();
}
