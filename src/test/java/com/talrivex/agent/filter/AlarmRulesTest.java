/*
 * Checks two rules without a running Agent. AlarmFilter passes the first alarm for an object and
 * problem, drops repeats of it until its life cycle ends, and treats a clear apart from the raise.
 * Agent.getAlarmKey gives equal keys for equal object, cause and text, and also for alarms whose
 * texts carry the same EMS serial between @#EMSSNA and @#EMSSNZ.
 */
package com.talrivex.agent.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMSeverity;

import org.junit.jupiter.api.Test;

/** The rules the alarm path rests on: the repeat filter of NotifyEventListener and the alarm key of EventDeal. */
class AlarmRulesTest {

    /**
     * Builds only what the filter and key look at: the object DN, the specific problem and a
     * severity byte; the tests use 2 for a raise and 5 for a clear.
     */
    private static NMAlarm alarm(String dn, String sp, int severity) {
        NMAlarm a = new NMAlarm();
        a.setManageredObjectInstance(new NMObjectInstance(dn));
        a.setSpecificProblems(sp);
        a.setPerceivedSeverity(new NMSeverity((byte) severity));
        return a;
    }

    @Test
    void filterDropsRepeatsWithinItsLifeCycleButPassesClearsAndOtherAlarms() throws Exception {
        // The life cycle is 1, which the test treats as one second: after the 1100 ms sleep, the
        // clear that was just dropped passes again.
        AlarmFilter filter = new AlarmFilter(1);
        assertTrue(filter.isNeedSendToAgent(alarm("/NE=1", "LOS", 2)));
        assertFalse(filter.isNeedSendToAgent(alarm("/NE=1", "LOS", 2)), "same object and problem");
        assertTrue(filter.isNeedSendToAgent(alarm("/NE=1", "LOF", 2)), "other problem");
        assertTrue(filter.isNeedSendToAgent(alarm("/NE=2", "LOS", 2)), "other object");
        // Severity 5 on the same object and problem passes after severity 2 was filtered, so
        // severity is part of what makes two alarms repeats.
        assertTrue(filter.isNeedSendToAgent(alarm("/NE=1", "LOS", 5)), "a clear after the alarm");
        assertFalse(filter.isNeedSendToAgent(alarm("/NE=1", "LOS", 5)), "a repeated clear");
        Thread.sleep(1100);
        assertTrue(filter.isNeedSendToAgent(alarm("/NE=1", "LOS", 5)), "after the life cycle");
    }

    @Test
    void alarmKeyFollowsObjectCauseAndTextOrTheEmsSerial() {
        // This text has no EMS serial, so the object, the cause and the text decide the key.
        String key = Agent.getAlarmKey("/NE=1", 7, "LOS@#~BEGINslot 3", "EMS1");
        assertEquals(key, Agent.getAlarmKey("/NE=1", 7, "LOS@#~BEGINslot 3", "EMS1"));
        assertNotEquals(key, Agent.getAlarmKey("/NE=1", 8, "LOS@#~BEGINslot 3", "EMS1"));
        assertNotEquals(key, Agent.getAlarmKey("/NE=1", 7, "LOS@#~BEGINslot 4", "EMS1"));
        // Both texts carry serial 42, so a different object, cause and problem still give one key.
        assertEquals(Agent.getAlarmKey("/NE=1", 7, "LOS@#~BEGIN@#EMSSNA42@#EMSSNZ", "EMS1"),
                Agent.getAlarmKey("/NE=9", 3, "LOF@#~BEGIN@#EMSSNA42@#EMSSNZ", "EMS1"), "same EMS serial, same key");
    }
}
