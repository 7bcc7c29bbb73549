// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: live value-object counts per class name.
package com.talrivex.waitmonitor.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValueObjMgr {

    private static final ValueObjMgr instance = new ValueObjMgr();
    private final Map<String, Long> amounts = new ConcurrentHashMap<>();

    public static ValueObjMgr getInstance() {
        return instance;
    }

    /** Adds delta (negative to unregister) to the count of className. */
    public void modAmount(String className, int delta) {
        amounts.merge(className, (long) delta, Long::sum);
    }

    public Map<String, Long> getAmounts() {
        return amounts;
    }
}
