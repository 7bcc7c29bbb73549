// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: the containers (queues, maps) registered for watching, by key.
package com.talrivex.waitmonitor.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerMgr {

    private static final ContainerMgr instance = new ContainerMgr();
    private final Map<String, Object> containers = new ConcurrentHashMap<>();

    public static ContainerMgr getInstance() {
        return instance;
    }

    public void addContainer(String key, Object container) {
        containers.put(key, container);
    }

    public void removeContainer(String key) {
        containers.remove(key);
    }

    public Map<String, Object> getContainers() {
        return containers;
    }
}
