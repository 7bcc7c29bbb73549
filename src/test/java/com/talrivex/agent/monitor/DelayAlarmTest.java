/*
 * Starts the Agent with a defer rule in tRelate and a delay record file already written, then
 * sends two alarms that differ only in port and AGENT_ALM_ID. The alarm whose id has a record must
 * be released after the 3 s left in that record, and its record must be dropped. The other alarm
 * must get a new record of the rule's full 60 s and stay out of NT_BASE_ALARM. The rule row is
 * deleted after all tests.
 */
package com.talrivex.agent.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * A defer rule (tRelate type 36, 60 s) on run/config.xml's agent (appType 3): an alarm whose AGENT_ALM_ID has a
 * record in ./file/delayAlarm_00001.txt (3 s left) is released after that rest; one without a record waits and
 * gets a record of the rule's delay.
 */
class DelayAlarmTest {

    /**
     * NONCE makes the NE name unique per run, so rows from earlier runs never match; RULE reuses
     * its last nine digits as the Relate_Id.
     */
    private static final long NONCE = System.nanoTime();
    private static final long RULE = NONCE % 1000000000L;

    @AfterAll
    static void dropRule() throws Exception {
        Backend.update("delete from tRelate where Relate_Id = ?", RULE);
    }

    @Test
    void aDeferredAlarmWaitsOnlyTheRestOfItsRecordedDelay() throws Exception {
        String ne = "/Ems=EMS1/ManagedElement=Delay" + NONCE;
        // The two ids differ by 1 ms, so only the first matches the record written below.
        long recorded = System.currentTimeMillis(), fresh = recorded + 1;
        // Param2 60 is the rule's delay, and cMoiName holds the NE's name part; the test expects
        // both ports to fall under the rule.
        Backend.update("insert into tRelate (Relate_Id, Relate_Type, NDevType, nMocId, Param, Param2, nSpec, cMoiName, IsAttention,"
                + " nUserId, nIsActive, BTimeOfDay, ETimeOfDay, nPriority) values (?, 36, 3201, 0, -1, 60, 0, ?, 1, 0, 1, 0, 0, 0)",
                RULE, "Delay" + NONCE);
        Files.createDirectories(Path.of("file"));
        // A record line is id, remaining delay in ms and write time; here 3000 ms are left for the
        // id in recorded.
        Files.writeString(Path.of("file/delayAlarm_00001.txt"), recorded + ",3000," + recorded + "\r\n");
        // The record file is written before the start, so it is in place from the Agent's first
        // moment.
        Agent.main(new String[0]);

        long sent = System.currentTimeMillis();
        Backend.writeAlarms(alarm(ne + "/Port=1", recorded), alarm(ne + "/Port=2", fresh));
        assertTrue(Backend.waitFor(15000, () -> count(ne + "/Port=1") == 1), "released after the recorded 3 s");
        // Measured from just before the write, the release must take at least the recorded 3000
        // ms, and it must come well inside the 15 s wait, far short of the rule's 60 s.
        assertTrue(System.currentTimeMillis() - sent >= 3000);
        assertNull(DelayMonitor.getInstn().getDelayRecord(recorded), "the released alarm's record is dropped");
        assertNotNull(DelayMonitor.getInstn().getDelayRecord(fresh));
        // Without a record, the alarm gets the rule's full 60000 ms, which is why its port still
        // has no row.
        assertEquals(60000, DelayMonitor.getInstn().getDelayRecord(fresh).getRestDelayTime());
        assertEquals(0, count(ne + "/Port=2"), "without a record the rule's 60 s apply");
    }

    /**
     * AGENT_ALM_ID goes in as an attribute, because it is the id that delay records are looked up
     * by.
     */
    private static String alarm(String dn, long agentAlmId) {
        return Backend.alarm(dn, 2, "LOS").replace("</alarm>", "<attributes><attr name=\"AGENT_ALM_ID\" value=\"" + agentAlmId
                + "\"/></attributes></alarm>");
    }

    private static int count(String dn) throws Exception {
        return ((Number) Backend.value("select count(*) from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).intValue();
    }
}
