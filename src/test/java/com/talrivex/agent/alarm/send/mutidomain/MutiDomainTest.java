/*
 * Starts the agent with the multi-domain config and writes alarms that carry extra attributes,
 * then checks the rows of one other domain in the backend. A raise, a repeat, a repeat aimed at a
 * third domain and an alarm without CLIENT_LEVEL are written together. The test waits for the
 * repeat's compress count, then appends a clear and waits for the history row.
 */
package com.talrivex.agent.alarm.send.mutidomain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;

import org.junit.jupiter.api.Test;

/** appType 4 (run/config-mutidomain.xml): the adapter's alarms reach the other domain's rows by CLIENT_LEVEL. */
class MutiDomainTest {

    /**
     * OTHER is the domain id whose rows the test checks; the "elsewhere" alarm uses a different
     * one.
     */
    private static final String OTHER = "1020003";

    /**
     * attrs must hold an even number of entries, read as name, value pairs after the PC_ID
     * attribute.
     */
    private static String alarm(long pc, int severity, String... attrs) {
        StringBuilder sb = new StringBuilder("<attributes><attr name=\"PC_ID\" value=\"" + pc + "\"/>");
        for (int i = 0; i < attrs.length; i += 2)
            sb.append("<attr name=\"").append(attrs[i]).append("\" value=\"").append(attrs[i + 1]).append("\"/>");
        // For alarm(7, 1, "A", "x"), this produces the Backend alarm for object MD-7 with an
        // attributes block holding PC_ID 7 and A=x, placed just before the closing alarm tag.
        return Backend.alarm("/Ems=EMS1/ManagedElement=MD-" + pc, severity, "LOS").replace("</alarm>", sb + "</attributes></alarm>");
    }

    @Test
    void addRepeatAndClearReachTheOtherDomainsRows() throws Exception {
        Backend.writeAlarms();
        Agent.main(new String[] {"config-mutidomain.xml"});
        // Milliseconds × 100 plus nanoTime % 100 gives a PC_ID unlikely to repeat across runs; pc
        // + 1 goes to the alarm without a level.
        long pc = System.currentTimeMillis() * 100 + (System.nanoTime() % 100);
        String add = alarm(pc, 1, "CLIENT_LEVEL", "1", "TN_DOMAIN_ID", OTHER, "OBJECT_ID", "OBJ-" + pc);
        String repeat = alarm(pc, 1, "CLIENT_LEVEL", "3", "EXT_B", OTHER, "PROB_CAUSE", "LOS again", "COMPRESS_COUNT", "2");
        // a repeat of the same PC_ID in a third domain must leave this row alone
        String elsewhere = alarm(pc, 1, "CLIENT_LEVEL", "3", "EXT_B", "1020004", "PROB_CAUSE", "x", "COMPRESS_COUNT", "9");
        // an alarm without CLIENT_LEVEL fails alone; the alarms after it are still forwarded
        String noLevel = alarm(pc + 1, 1);
        Backend.writeAlarms(noLevel, add, repeat, elsewhere);

        String current = "select COMPRESS_COUNT from NT_BASE_ALARM where PC_ID = ? and TN_DOMAIN_ID = " + OTHER;
        // Comparing with Integer.valueOf(2).equals tolerates the null that is returned until the
        // row exists; the count must be the repeat's 2, not the third domain's 9.
        assertTrue(Backend.waitFor(20000, () -> Integer.valueOf(2).equals(Backend.value(current, pc))));
        assertEquals("LOS again", Backend.value("select PROB_CAUSE from NT_BASE_ALARM where PC_ID = ?", pc));
        assertEquals("agent-md1", Backend.value("select COLLECTOR_NAME from NT_BASE_ALARM where PC_ID = ?", pc));

        // The clear reaches OTHER through EXT_B, like the repeat, and carries CLEAR_TYPE 1, which
        // the history query filters on.
        Backend.writeAlarms(noLevel, add, repeat, elsewhere, alarm(pc, 5, "CLIENT_LEVEL", "5", "EXT_B", OTHER, "CLEAR_TYPE", "1"));
        String history = "select COMPRESS_COUNT from NT_BASE_HISTORY_ALARM where CLEAR_TYPE = 1 and PC_ID = ? and TN_DOMAIN_ID = " + OTHER;
        assertTrue(Backend.waitFor(20000, () -> Backend.value(history, pc) != null));
        // The history row keeps the count of 2 that the repeat set.
        assertEquals(2, ((Number) Backend.value(history, pc)).intValue());
        // Null here means the current row was removed by the clear.
        assertNull(Backend.value("select ALARM_ID from NT_BASE_ALARM where PC_ID = ?", pc));
    }
}
