package com.miui.systemAdSolution.common;

/**
 * Stand-in for the MIUI system ad service's wrapper that carries an enum value to the service.
 */
public class EnumPracle<T> {
    private final T value;

    public EnumPracle(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
