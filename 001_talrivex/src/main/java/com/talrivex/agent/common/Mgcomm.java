/*
 * Lifecycle contract: a status query plus start, restart, stop and shutdown controls.
 */
package com.talrivex.agent.common;

public interface Mgcomm {
    public String status();

    public void start();

    public void restart();

    public void stop();

    public void shutdown();
}
