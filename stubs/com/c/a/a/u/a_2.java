package com.c.a.a.u;

/**
 * Stand-in for the Kookong AC library's function key (obfuscated name): its key code and name.
 */
public class a_2 {
    public int a;
    public String b;

    public a_2(int code, String name) {
        a = code;
        b = name;
    }
}
