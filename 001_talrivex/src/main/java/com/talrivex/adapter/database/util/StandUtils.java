package com.talrivex.adapter.database.util;

/** Small number helpers. */
public class StandUtils {

    /** HashMap capacity that holds n entries at load factor 0.75 without rehashing. */
    public static int getStandardMapSize(int n) {
        return (int) (n / 0.75f) + 1;
    }

    /** num as text, zero-padded on the left to len digits (getStrNum(7, 5) = "00007"). */
    public static String getStrNum(int num, int len) {
        return String.format("%0" + len + "d", num);
    }
}
