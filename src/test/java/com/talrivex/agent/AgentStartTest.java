/*
 * Starts the whole agent in process against the backend that Backend connects to, then checks what
 * startup leaves behind. That includes a block of 1000 alarm ids taken from the tSeqAlarm
 * sequence, the agent singleton, the class of the first loaded adapter, and an operate adapter
 * holding a sync adapter. A second test runs Agent in a child JVM with a config path that does not
 * exist and expects exit code 1.
 */
package com.talrivex.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.agent.common.AdapterType;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.stubs.FileAlarmAdapter;

import java.io.File;

import org.junit.jupiter.api.Test;

class AgentStartTest {

    @Test
    void startReservesAnAlarmIdBlockAndLoadsTheAdapters() throws Exception {
        // The sequence is read before main so the reservation can be measured as a difference.
        long before = ((Number) Backend.value("select nLastValue from tSeq where cSeqName = 'tSeqAlarm'")).longValue();
        Agent.main(new String[0]);

        assertEquals(before + 1000, ((Number) Backend.value("select nLastValue from tSeq where cSeqName = 'tSeqAlarm'")).longValue());
        // The block runs from before + 1 to before + 1000; with nLastValue 4000, the agent holds
        // ids 4001 to 5000.
        assertEquals(before + 1, ConfigTxt.getInstn().getCurAlarmId());
        assertEquals(before + 1000, ConfigTxt.getInstn().getEndAlarmId());
        assertNotNull(Agent.getInstn());
        assertSame(Agent.curAgent, Agent.getInstn());
        assertEquals(FileAlarmAdapter.class, Agent.curAgent.getNmalist().get(0).getClass());
        assertNotNull(AdapterManager.getAdapter("EMS1", AdapterType.OPERATE).getSynAdapter());
    }

    @Test
    void aMissingConfigFileEndsTheAgentWithExitCode1() throws Exception {
        // A child JVM is used because the agent ends its own process; its output goes to
        // absent.out in the working folder.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "com.talrivex.agent.Agent", "absent.xml").redirectOutput(new File("absent.out")).redirectErrorStream(true).start();
        assertEquals(1, p.waitFor());
    }
}
