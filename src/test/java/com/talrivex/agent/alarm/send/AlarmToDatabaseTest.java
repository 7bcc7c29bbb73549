/*
 * Follows one alarm's life through the agent into the backend tables, timing each step against the
 * filter time. A unique nonce names both the tracked object and a second object that a tRelate
 * row, inserted before the agent starts, refers to. The test rewrites the alarm file with growing
 * content and polls NT_BASE_ALARM and NT_BASE_HISTORY_ALARM until each expected state appears.
 */
package com.talrivex.agent.alarm.send;

import static com.talrivex.agent.Backend.alarm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;

import org.junit.jupiter.api.Test;

/**
 * An alarm from the stand-in adapter through the user threads (run/config.xml: appType 3, filtertime 5 s) to
 * NT_BASE_ALARM (and by UserAlarmTransmit to inms2): new, dropped repeat within the filter time, later repeat,
 * clear, and a shielded alarm.
 */
class AlarmToDatabaseTest {

    @Test
    void alarmsReachTheBackendAsCurrentAlarmsUntilCleared() throws Exception {
        // nanoTime keeps the object names and the Relate_Id apart from rows left by other runs.
        long nonce = System.nanoTime();
        String dn = "/Ems=EMS1/ManagedElement=NE" + nonce + "/Port=1";
        String shielded = "/Ems=EMS1/ManagedElement=Shielded" + nonce + "/Port=1";
        // The row's cMoiName is only the "Shielded<nonce>" part of the shielded object's full
        // name, yet that object must still be kept out.
        Backend.update("insert into tRelate (Relate_Id, Relate_Type, NDevType, nMocId, Param, Param2, nSpec, cMoiName, IsAttention,"
                + " nUserId, nIsActive, BTimeOfDay, ETimeOfDay, nPriority) values (?, 32, 3201, 0, -1, 0, 0, ?, 1, 0, 1, 0, 0, 0)",
                nonce % 1000000000L, "Shielded" + nonce);
        Agent.main(new String[0]);

        String raised = alarm(dn, 2, "LOS");
        long firstAt = System.currentTimeMillis();
        // The alarm is written twice with the shielded alarm between, so the second copy falls
        // within the filter time.
        Backend.writeAlarms(raised, alarm(shielded, 2, "LOS"), raised);
        assertTrue(Backend.waitFor(15000, () -> count(dn) == 1), "alarm reached NT_BASE_ALARM");
        assertEquals(2, ((Number) Backend.value("select ALARM_LEVEL from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).intValue());
        assertEquals("LOS", Backend.value("select PROB_CAUSE from NT_BASE_ALARM where OBJECT_NAME = ?", dn));
        assertEquals("EMS1", Backend.value("select USER_EMS_NAME from NT_BASE_ALARM where OBJECT_NAME = ?", dn));
        assertEquals(3201, ((Number) Backend.value("select DEV_TYPE from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).intValue());
        assertTrue(Backend.waitFor(5000, () -> ((Number) Backend.value("select count(*) from inms2.NT_BASE_ALARM where OBJECT_NAME = ?", dn))
                .intValue() == 1), "UserAlarmTransmit forwards it to the database of /AlarmTransmit");
        // The 2 s wait gives a wrongly counted repeat time to show before the count is checked.
        Thread.sleep(2000);
        assertEquals(1, compressCount(dn), "a repeat within the filter time is dropped");

        // Sleeps until 6 s after the first write, past the 5 s filter time; if 1.5 s have already
        // passed, it sleeps 4.5 s.
        Thread.sleep(Math.max(0, firstAt + 6000 - System.currentTimeMillis()));
        // The earlier entries stay and two copies are appended; the count must move from 1 to 2,
        // not to 3.
        Backend.writeAlarms(raised, alarm(shielded, 2, "LOS"), raised, raised);
        assertTrue(Backend.waitFor(10000, () -> compressCount(dn) == 2), "a later repeat counts");

        // A severity 5 entry for the same object acts as the clear.
        Backend.writeAlarms(raised, alarm(shielded, 2, "LOS"), raised, raised, alarm(dn, 5, "LOS"));
        assertTrue(Backend.waitFor(10000, () -> count(dn) == 0), "the clear closes the alarm");
        // The cleared alarm appears exactly once in the history table.
        assertEquals(1L, ((Number) Backend.value("select count(*) from NT_BASE_HISTORY_ALARM where OBJECT_NAME = ?", dn)).longValue());
        assertEquals(0, count(shielded), "a shielded alarm does not reach the backend");
        // The shielded alarm is absent from history too, so it was never stored at all.
        assertNull(Backend.value("select PC_ID from NT_BASE_HISTORY_ALARM where OBJECT_NAME = ?", shielded));
    }

    /**
     * Counts the object's rows in the current alarm table, which is 0 once the alarm is cleared.
     */
    private static int count(String dn) throws Exception {
        return ((Number) Backend.value("select count(*) from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).intValue();
    }

    private static int compressCount(String dn) throws Exception {
        return ((Number) Backend.value("select COMPRESS_COUNT from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).intValue();
    }
}
