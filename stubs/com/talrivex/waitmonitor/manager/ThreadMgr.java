// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: the threads registered for watching.
package com.talrivex.waitmonitor.manager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadMgr {

    private static final ThreadMgr instance = new ThreadMgr();
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();

    public static ThreadMgr getInstance() {
        return instance;
    }

    public void addThread(Thread thread) {
        threads.add(thread);
    }

    public void removeThread(Thread thread) {
        threads.remove(thread);
    }

    public Set<Thread> getThreads() {
        return threads;
    }
}
