/*
 * Pairs an int start position with a value of any type; neither can change after construction, and
 * both are read through getters.
 */
package net.pellara.models.analysis;

import java.io.Serializable;

public class Bin<T> implements Serializable {
    private int start;
    private T value;

    public Bin(int start, T value) {
        this.start = start;
        this.value = value;
    }

    public int getStart() {
        return start;
    }

    public T getValue() {
        return value;
    }
}
