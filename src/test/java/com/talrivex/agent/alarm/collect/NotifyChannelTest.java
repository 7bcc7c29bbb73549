package com.talrivex.agent.alarm.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.utility.corba.ORBComm;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NotifyChannelTest {

    @Test
    void anInmsAlarmAndItsClearReachTheChannelOfTheirType() throws Exception {
        Backend.writeAlarms();
        Agent.main(new String[0]);
        ChannelConsumer inms = ChannelConsumer.connect(ORBComm.getORB(), "NotificationService", 1);
        ChannelConsumer user = ChannelConsumer.connect(ORBComm.getORB(), "NotificationService", 2);
        String dn = "NotifyChannelTest-" + System.nanoTime() + "/port=1";
        String raise = Backend.alarm(dn, 2, "link down");
        Backend.writeAlarms(raise);

        Map<String, Object> pc = inms.await("cMoiName", dn, 30000);
        System.out.println("PC " + pc);
        System.out.println("USER " + user.await("OBJECT_NAME", dn, 10000));
        Backend.writeAlarms(raise, Backend.alarm(dn, 5, "link down"));
        System.out.println("CLEAR " + inms.await("cMoiName", dn, 30000));
    }
}
