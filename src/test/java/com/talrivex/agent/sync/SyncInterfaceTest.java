package com.talrivex.agent.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.agent.SyncAlarm.AutoSyncInfo_T;
import com.talrivex.agent.SyncAlarm.AutoSyncResultList_THolder;
import com.talrivex.agent.SyncAlarm.Ems_T;
import com.talrivex.agent.SyncAlarm.ManualSyncInfo_T;
import com.talrivex.agent.SyncAlarm.ManualSyncResultList_THolder;
import com.talrivex.agent.SyncAlarm.Ne_T;
import com.talrivex.agent.SyncAlarm.NeorEmsorNeInEms_T;
import com.talrivex.agent.SyncAlarm.SyncAlarmInterface_I;
import com.talrivex.agent.SyncAlarm.SyncAlarmInterface_IHelper;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The alarm-sync interface the Agent binds under its name (config of its own: agentSyncTest, a type-3
 * stand-in adapter EMS_SYNCTEST), called from an ORB of the test's own over the naming service.
 */
class SyncInterfaceTest {

    private static final String AGENT = "agentSyncTest";
    private static final String EMS = "EMS_SYNCTEST";
    private static final String FILE = "syncTestAlarms.xml";
    /**
     * Every alarm written so far; writeAlarms rewrites the whole file from this list.
     */
    private static final List<String> ALARMS = new ArrayList<String>();
    /**
     * Resolved once in start and used by every test.
     */
    private static SyncAlarmInterface_I sync;

    @BeforeAll
    static void start() throws Exception {
        Charset gb = Charset.forName("GB2312");
        // Renames the agent, the EMS and the file, and turns the repeat filter off, so alarms
        // delivered again by a sync reach tPc as repeats.
        Files.writeString(Path.of("syncTest.xml"), Files.readString(Path.of("config.xml"), gb).replace("agent1", AGENT)
                .replace("EMS1", EMS).replace("alarms.xml", FILE).replace("<filter>true", "<filter>false"), gb);
        // With no arguments, the file holds an empty alarms element before the adapter first reads
        // it.
        writeAlarms();
        Agent.main(new String[] { "syncTest.xml" });
        Properties p = new Properties();
        // JacORB is named as the client's ORB class.
        p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        ORB client = ORB.init(new String[0], p);
        // Looks up the agent name in the NameService at port 2809 and narrows the result to the
        // sync interface.
        sync = SyncAlarmInterface_IHelper.narrow(NamingContextExtHelper.narrow(
                client.string_to_object("corbaloc::127.0.0.1:2809/NameService")).resolve_str(AGENT));
    }

    @Test
    void aManualSyncAnswersEachRequestAndTheAdapterSendsItsAlarmsOfThatRangeAgain() throws Exception {
        long now = System.currentTimeMillis();
        String ne = "syncNe" + System.nanoTime();
        String dn = "DC=SyncTest/NE=" + ne + "/Port=1";
        String old = "DC=SyncTest/NE=" + ne + "/Port=2";
        // The old alarm's event time is 10 minutes back, outside the windows of both sync requests
        // below.
        writeAlarms(alarm(dn, now), alarm(old, now - 600000));
        assertTrue(Backend.waitFor(30000, () -> count(dn) != null && count(old) != null));
        // The Agent registers the EMS in tEmsSync under its own name; nState 1 marks the row as
        // requested, and without it the adapter is not asked, as the last test shows.
        assertEquals(AGENT, Backend.value("select cAgentName from tEmsSync where cEmsName = ? and nDevType = 3201", EMS));
        Backend.update("update tEmsSync set nState = 1 where cEmsName = ?", EMS);

        NeorEmsorNeInEms_T ems = new NeorEmsorNeInEms_T();
        ems.ems(new Ems_T(3201, EMS));
        NeorEmsorNeInEms_T neEquip = new NeorEmsorNeInEms_T();
        neEquip.ne(new Ne_T(3201, ne));
        ManualSyncResultList_THolder out = new ManualSyncResultList_THolder();
        // Two requests: the whole EMS from one minute ago with end time 0, and the NE from one
        // minute before now to one minute after.
        sync.ManualSyncAlarm(new ManualSyncInfo_T[] { new ManualSyncInfo_T(ems, now - 60000, 0),
                new ManualSyncInfo_T(neEquip, now - 60000, now + 60000) }, out);

        // One answer per request, in request order, and each confirms that the command was
        // received.
        assertEquals(2, out.value.length);
        assertEquals(EMS, out.value[0].equip.ems().emsName);
        assertEquals(ne, out.value[1].equip.ne().NeName);
        for (int i = 0; i < 2; i++) {
            assertEquals("Receiver Sync Command Success", out.value[i].resultInfo);
            assertTrue(out.value[i].isSuccess);
        }
        // The recent alarm goes from 1 to 3, once for each request, while the old alarm outside
        // both windows stays at 1.
        assertTrue(Backend.waitFor(30000, () -> Integer.valueOf(3).equals(count(dn))));
        assertEquals(3, Backend.value("select nState from tEmsSync where cEmsName = ?", EMS));
        assertEquals(1, count(old));

        AutoSyncResultList_THolder periodOut = new AutoSyncResultList_THolder();
        // A period sync for device type 3201 answers with an empty list.
        sync.PeriodSyncAlarm(new AutoSyncInfo_T[] { new AutoSyncInfo_T(3201) }, periodOut);
        assertEquals(0, periodOut.value.length);
    }

    @Test
    void aRequestForAnEmsWithoutAnAdapterFailsItsRow() throws Exception {
        String none = EMS + "_NONE";
        // A row for an EMS that no adapter serves, already at nState 1 so that the Agent takes it
        // up.
        Backend.update("delete from tEmsSync where cEmsName = ?", none);
        Backend.update("insert into tEmsSync (nEmsId, cEmsName, cAgentName, nDevType, nState) values (0, ?, ?, 3201, 1)", none, AGENT);
        NeorEmsorNeInEms_T ems = new NeorEmsorNeInEms_T();
        ems.ems(new Ems_T(3201, none));
        sync.ManualSyncAlarm(new ManualSyncInfo_T[] { new ManualSyncInfo_T(ems, 0, 0) }, new ManualSyncResultList_THolder());

        // The row turns -1, and its message ends with the not-found text followed by the EMS name.
        assertTrue(Backend.waitFor(30000, () -> Integer.valueOf(-1).equals(Backend.value("select nState from tEmsSync where cEmsName = ?", none))));
        assertTrue(((String) Backend.value("select cResponeMsg from tEmsSync where cEmsName = ?", none)).endsWith("Agent找不到 " + none));
    }

    @Test
    void aRowNotSetToOneLeavesTheAdapterUnasked() throws Exception {
        String dn = "DC=SyncTest/NE=syncNe" + System.nanoTime() + "/Port=1";
        writeAlarms(alarm(dn, System.currentTimeMillis()));
        assertTrue(Backend.waitFor(30000, () -> count(dn) != null));
        // nState 0 instead of 1, so the call alone must not reach the adapter.
        Backend.update("update tEmsSync set nState = 0 where cEmsName = ?", EMS);
        NeorEmsorNeInEms_T ems = new NeorEmsorNeInEms_T();
        ems.ems(new Ems_T(3201, EMS));
        sync.ManualSyncAlarm(new ManualSyncInfo_T[] { new ManualSyncInfo_T(ems, 0, 0) }, new ManualSyncResultList_THolder());

        Thread.sleep(9000); // three polls of tEmsSync, 1 + 2 + 3 s apart
        assertEquals(0, Backend.value("select nState from tEmsSync where cEmsName = ?", EMS));
        // Still 1, so the alarm was not delivered again.
        assertEquals(1, count(dn));
    }

    private static Object count(String dn) throws Exception {
        // Null while the alarm has no tPc row yet.
        return Backend.value("select nCompressCount from tPc where cMoiName = ?", dn);
    }

    private static String alarm(String dn, long eventTime) {
        // The event time decides whether the alarm falls inside a sync window; replaceFirst
        // changes only the first eventTime.
        return Backend.alarm(dn, 2, "sync test").replace("EMS1", EMS).replaceFirst("<eventTime>\\d+", "<eventTime>" + eventTime);
    }

    /** Appends to the stand-in adapter's file, which delivers the alarms past those it delivered before. */
    private static void writeAlarms(String... alarms) throws Exception {
        ALARMS.addAll(List.of(alarms));
        Files.writeString(Path.of(FILE), "<alarms>\n" + String.join("\n", ALARMS) + "\n</alarms>\n");
    }
}
