/*
 * Hands out serials 1 to 32767 in order, then wraps back to 1.
 */
package com.pelralia.bolebao.serial;

/**
 * very simple serial counter.
 */
public class SerialCounter implements SerialSource {

    private int value;

    @Override
    public int next() {
        if (value >= 32767) {
            value = 0;
        }
        return ++value;
    }
}
