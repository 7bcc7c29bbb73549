/*
 * Starts the agent with the default config, subscribes to channels 1 and 2, writes one raised
 * alarm and then its clear, and checks each event against the rows the agent wrote. Identifiers in
 * the events are compared with tPc and tAlarm, which shows the channels and the tables agree.
 */
package com.talrivex.agent.alarm.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.utility.corba.ORBComm;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * run/config.xml (appType 3): the INMS thread's type-1 notify is channel 1 and the user thread's
 * type-2 notify channel 2 of the factory bound as NotificationService.
 */
class NotifyChannelTest {

    @Test
    void anAlarmAndItsClearReachTheChannelsAfterTheInmsTables() throws Exception {
        // An empty file written before main leaves the agent nothing to read at startup.
        Backend.writeAlarms();
        Agent.main(new String[0]);
        // Consumers connect only after main, so any event pushed earlier is never seen.
        ChannelConsumer inms = ChannelConsumer.connect(ORBComm.getORB(), "NotificationService", 1);
        ChannelConsumer user = ChannelConsumer.connect(ORBComm.getORB(), "NotificationService", 2);
        // nanoTime makes the object name unique, so rows and events from other runs cannot match.
        String dn = "NotifyChannelTest-" + System.nanoTime() + "/port=1";
        String raise = Backend.alarm(dn, 2, "link down");
        Backend.writeAlarms(raise);

        Map<String, Object> pc = inms.await("cMoiName", dn, 30000);
        assertNotNull(pc);
        // The State 1 row is the open one that the raise created.
        Object pcId = Backend.value("select Pc_Id from tPc where cMoiName = ? and State = 1", dn);
        assertEquals(pcId, pc.get("Pc_Id"));
        assertEquals("alarm/problemcause/inms", pc.get("event"));
        assertEquals("link down", pc.get("Specific_Problems"));
        // Severity arrives as a CORBA short, so the expected value is cast to match the boxed
        // Short.
        assertEquals((short) 2, pc.get("Perceived_Severity"));
        assertEquals("EMS1", pc.get("Source_Nms_Name"));
        assertEquals(3201, pc.get("Ne_Type"));
        assertEquals(pc.get("Current_Alarm_Id"), Backend.value("select Alarm_Id from tAlarm where Pc_Id = ?", pcId));
        Map<String, Object> base = user.await("OBJECT_NAME", dn, 30000);
        assertNotNull(base);
        assertEquals("alarm/ntbasealarm/inms_user", base.get("event"));
        // The user channel carries PC_ID as a string, while the INMS channel carries Pc_Id as a
        // number.
        assertEquals(pcId.toString(), base.get("PC_ID"));

        // The raise stays in the file and a severity 5 entry for the same object is appended; its
        // event is the next one on channel 1 for this object.
        Backend.writeAlarms(raise, Backend.alarm(dn, 5, "link down"));
        Map<String, Object> clear = inms.await("cMoiName", dn, 30000);
        assertNotNull(clear);
        assertEquals(pcId, clear.get("Pc_Id"));
        assertEquals((short) 5, clear.get("Perceived_Severity"));
        // State 2, both on the event and in tPc, marks the alarm as cleared.
        assertEquals((short) 2, clear.get("State"));
        assertEquals(2, Backend.value("select State from tPc where Pc_Id = ?", pcId));
    }
}
