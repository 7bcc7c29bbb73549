/*
 * Runs one agent from a rewritten copy of config.xml and checks how relate rules inserted into
 * tRelate, manual clears and the adapter's alarm file change what it keeps and saves. The backend
 * tests insert rows, then poll with Backend.waitFor until the agent's own threads have acted. They
 * read the result from its rule map, its listeners' deal lists or tPc. The agent, its settings,
 * the ALARMS list and rows with ids ID..ID+9 are shared by all tests; the last test checks
 * CompareUtil alone on a hand-built rule and alarm.
 */
package com.talrivex.agent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.rule.CompareUtil;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Relate rules loaded from tRelate and manual clears read from the backend by DealManClear_Relate
 * (every second here) through Almdbsync; Agent of its own: agentRelateTest, alarm adapter EMS_RELATETEST,
 * a user thread without AdapterNames and a user list limit of 1500.
 */
class RelateRuleLoadTest {

    private static final String AGENT = "agentRelateTest";
    private static final String EMS = "EMS_RELATETEST";
    private static final String FILE = "relateTestAlarms.xml";
    private static final List<String> ALARMS = new ArrayList<String>();
    /**
     * Ten ids per run, ID to ID+9, removed by dropRules; e.g. millis 1000 gives 10000..10009 and
     * the next millisecond starts at 10010.
     */
    private static final long ID = System.currentTimeMillis() * 10;

    @BeforeAll
    static void start() throws Exception {
        Charset gb = Charset.forName("GB2312");
        // A pattern that isn't found leaves the text unchanged without error; the last regex keeps
        // AllSerialDeal and its whitespace ($1) and drops the AdapterNames element after it.
        Files.writeString(Path.of("relateTest.xml"), Files.readString(Path.of("config.xml"), gb).replace("agent1", AGENT)
                .replace("EMS1", EMS).replace("alarms.xml", FILE).replace("<filter>true", "<filter>false")
                .replace("type=\"operate\"", "type=\"alarm\"").replaceAll("<manClearPcPeriod>\\d+", "<manClearPcPeriod>1")
                .replace("<appType>3</appType>", "<appType>3</appType><maxUserAlarmNum>1500</maxUserAlarmNum>")
                .replaceAll("(<AllSerialDeal>\\w+</AllSerialDeal>\\s*)<AdapterNames>[^<]*</AdapterNames>", "$1"), gb);
        // With ALARMS empty this writes an alarms element holding no alarm, so the file exists
        // before the agent starts.
        writeAlarms();
        Agent.main(new String[] { "relateTest.xml" });
    }

    @AfterAll
    static void dropRules() throws Exception {
        // T_RELATE isn't cleaned here, so the test that adds such a row deletes it itself.
        Backend.update("delete from tRelate where Relate_Id between ? and ?", ID, ID + 9);
        Backend.update("delete from tPc where Pc_Id between ? and ?", ID, ID + 9);
    }

    @Test
    void aUserThreadWithoutAdapterNamesServesEveryAdapterWithTheConfiguredListLimit() {
        NotifyEventListener listener = (NotifyEventListener) Agent.getListenerList().get(0);
        assertNotNull(listener.getUAlarmDeal());
        assertEquals(1500, listener.getEventdeal().getUserAlarmObjList().getMaxNum());
    }

    @Test
    void aShieldRuleAddedInTheBackendActsFromTheNextLoadUntilItIsSwitchedOff() throws Exception {
        // nanoTime gives an NE name no earlier run used, so old tPc rows can't satisfy the waits
        // below.
        String ne = "NE=rel" + System.nanoTime();
        String shielded = "DC=RelateTest/" + ne + "/Port=1";
        // Differs by an x after the NE name, so it doesn't contain the rule's MoiName ne + "/" and
        // must not be shielded.
        String other = "DC=RelateTest/" + ne + "x/Port=1";
        Backend.update("insert into tRelate (Relate_Id, Relate_Type, NDevType, Param, cMoiName, cNmsName) values (?, 32, 3201, -1, ?, ?)",
                ID, ne + "/", EMS);
        assertTrue(Backend.waitFor(10000, () -> rule(ID) != null));
        assertEquals(RelateConditionSet.ALARM_SHIELD, rule(ID).getRelateType());
        assertEquals(ne + "/", rule(ID).getMoiName());

        writeAlarms(alarm(shielded), alarm(other));
        // Both alarms came in one write, so once this one is saved the shielded one has been read;
        // the extra second guards the null check.
        assertTrue(Backend.waitFor(30000, () -> pcId(other) != null));
        Thread.sleep(1000);
        assertNull(pcId(shielded));

        // Switching the row off, not deleting it, is enough for the next load to drop the rule.
        Backend.update("update tRelate set nIsActive = 0 where Relate_Id = ?", ID);
        assertTrue(Backend.waitFor(10000, () -> rule(ID) == null));
        writeAlarms(alarm(shielded));
        assertTrue(Backend.waitFor(30000, () -> pcId(shielded) != null));
    }

    @Test
    void aNoDataRuleSetsTheAdapterThresholdAndLevelRulesNeedLevelManagement() throws Exception {
        Backend.update("insert into tRelate (Relate_Id, Relate_Type, NDevType, Param2, cNmsName, nPriority) values "
                + "(?, 35, 3201, 7, ?, 0), (?, 3, 3201, 1, ?, 0), (?, 31, 3201, -1, ?, 1000000)", ID + 1, EMS, ID + 2, EMS, ID + 3, EMS);
        // ID+3 appearing is taken as the sign that the load reading all three rows has run;
        // threshold 7 is Param2 of rule ID+1, which itself isn't kept as a rule.
        assertTrue(Backend.waitFor(10000, () -> rule(ID + 3) != null));
        assertEquals(7, AdapterManager.getAlarmAdapter(EMS).getThreshold());
        assertNull(rule(ID + 1));
        assertNull(rule(ID + 2));
    }

    @Test
    void aManualClearInTheUserDatabaseDropsTheAlarmFromTheCacheSoItComesBackAsNew() throws Exception {
        String dn = "DC=RelateTest/NE=man" + System.nanoTime() + "/Port=1";
        writeAlarms(alarm(dn));
        assertTrue(Backend.waitFor(30000, () -> pcId(dn) != null && Backend.value("select ALARM_ID from NT_BASE_ALARM where PC_ID = ?", pcId(dn)) != null));
        long pcId = ((Number) pcId(dn)).longValue();
        assertTrue(cached(pcId));

        // This copy, with this agent as collector, is the manual clear the agent's clear pass
        // picks up; afterwards the agent removes both the history row and the tPc row.
        Backend.update("insert into NT_BASE_HISTORY_ALARM2 (ALARM_ID, PC_ID, COLLECTOR_NAME, DEV_TYPE, SYS_CLEAR_TIME) "
                + "select ALARM_ID, PC_ID, ?, DEV_TYPE, now() from NT_BASE_ALARM where PC_ID = ?", AGENT, pcId);
        assertTrue(Backend.waitFor(10000, () -> !cached(pcId)));
        assertNull(Backend.value("select PC_ID from NT_BASE_HISTORY_ALARM2 where PC_ID = ?", pcId));
        assertNull(pcId(dn));

        // ALARMS now holds this DN twice; the new entry must get a fresh Pc_Id since the old alarm
        // left the cache.
        writeAlarms(alarm(dn));
        assertTrue(Backend.waitFor(30000, () -> pcId(dn) != null));
        assertNotEquals(pcId, ((Number) pcId(dn)).longValue());
    }

    @Test
    void fromTheInmsDatabaseOnlyManualClearsNewerThanTheLastOneAreTaken() throws Exception {
        // Not reset afterwards, so tests that run later see this setting too.
        Agent.xmlp.setProperty("/Agent/getRelateManClearFromAppType", "1");
        List found = new LinkedList();
        Almdbsync sync = new Almdbsync(new HashMap(), found);
        long now = System.currentTimeMillis();
        // Both rows have the same ManClear_Time, but only the State 3 row (ID+4) is taken; the
        // second call finds no clear newer than the last one and takes nothing.
        Backend.update("insert into tPc (Pc_Id, Ne_Type, State, Perceived_Severity, ManClear_Time) values (?, 3201, 3, 5, ?), (?, 3201, 2, 5, ?)",
                ID + 4, now, ID + 5, now);

        sync.manClearPcSyn();
        assertTrue(found.contains(ID + 4));
        assertFalse(found.contains(ID + 5));
        found.clear();
        sync.manClearPcSyn();
        assertFalse(found.contains(ID + 4));
    }

    @Test
    void aRuleRowThatCannotBeReadKeepsTheRulesLoadedBefore() throws Exception {
        // This key stands for rules loaded earlier; a loader that emptied or replaced the map on
        // the unreadable row would lose it.
        Map rules = new HashMap();
        rules.put("before", null);
        Backend.update("insert into tRelate (Relate_Id, Relate_Type, NDevType, Param, cNmsName) values (?, 32, 3201, 200, ?)", ID + 6, EMS);
        Backend.update("insert into T_RELATE (Relate_Id, Relate_Type, NDevType, Param, iDomainId) values (?, 32, 3201, 200, '912099')", ID + 6);
        try {
            new Almdbsync(new HashMap(), new LinkedList()).queryRelateCondition((HashMap) rules);
            assertTrue(rules.containsKey("before"), "Almdbsync");
            SyncRelateRule.getInstn().queryRelateCondition("912099", rules);
            assertTrue(rules.containsKey("before"), "SyncRelateRule");
        } finally {
            // Deleted at once even when an assertion fails, so later tests don't run with these
            // rows in the tables.
            Backend.update("delete from tRelate where Relate_Id = ?", ID + 6);
            Backend.update("delete from T_RELATE where Relate_Id = ?", ID + 6);
        }
    }

    @Test
    void aRuleMatchesOnlyWhereEveryFieldItSetsAgreesWithTheAlarm() {
        CompareUtil compare = new CompareUtil();
        // A rule with no field set matches any alarm.
        assertTrue(compare.checkRelateCondition(new RelateConditionSet(), pc()));
        RelateConditionSet rule = new RelateConditionSet();
        rule.setSpecificProblem("LOS");
        rule.setMoiName("NE=a/");
        rule.setNmsName(EMS);
        rule.setNeType(3201);
        rule.setSeverity((byte) 2);
        // 22:00 is 79,200,000 ms and 02:00 is 7,200,000: begin after end wraps past midnight, so
        // the alarm's 23:00 (82,800,000) is inside.
        rule.setBTimeOfDay(22 * 3600000L);
        rule.setETimeOfDay(2 * 3600000L);
        assertTrue(compare.checkRelateCondition(rule, pc()));
        // LOF appears only after "@#~BEGIN"; just the text before the marker is compared.
        rule.setSpecificProblem("LOF");
        assertFalse(compare.checkRelateCondition(rule, pc()));
        // Each step resets the last field to its unset value ("" for text, -1 for severity, 0 for
        // type), so one field disagrees at a time.
        rule.setSpecificProblem("");
        rule.setSeverity((byte) 3);
        assertFalse(compare.checkRelateCondition(rule, pc()));
        rule.setSeverity((byte) -1);
        rule.setMoiName("NE=b/");
        assertFalse(compare.checkRelateCondition(rule, pc()));
        rule.setMoiName("");
        rule.setNmsName("EMS_OTHER");
        assertFalse(compare.checkRelateCondition(rule, pc()));
        rule.setNmsName("");
        // 2005 is the alarm's mocid, not its neType 3201, so the rule's type is checked against
        // neType.
        rule.setNeType(2005);
        assertFalse(compare.checkRelateCondition(rule, pc()));
        rule.setNeType(0);
        ProblemCause three = pc();
        // 03:00 (10,800,000 ms) falls after the 02:00 end and before the 22:00 begin.
        three.setlastUpdateTime(new Date(3 * 3600000L));
        assertFalse(compare.checkRelateCondition(rule, three));
    }

    /** An alarm on DC=x/NE=a/Port=1, "LOS on port 1" (extra info after the marker), severity 2, at 23:00 UTC. */
    private static ProblemCause pc() {
        ProblemCause pc = new ProblemCause();
        pc.setspecificProblems("LOS on port 1@#~BEGINLOF");
        pc.setneType(3201);
        pc.setInmsSeverity(new NMSeverity((byte) 2));
        pc.setlastUpdateTime(new Date(23 * 3600000L));
        pc.setNMObjectInstance(new NMObjectInstance("DC=x/NE=a/Port=1"));
        pc.setMocid(2005);
        pc.setNmsname(EMS);
        return pc;
    }

    private static RelateConditionSet rule(long id) {
        // The agent's loader fills this map from its own thread, keyed by Relate_Id as a string.
        synchronized (Agent.getRuleMap()) {
            return (RelateConditionSet) Agent.getRuleMap().get(String.valueOf(id));
        }
    }

    private static boolean cached(long pcId) {
        // True as soon as any listener's deal list, scanned under its own lock, has this Pc_Id.
        for (Object l : Agent.getListenerList()) {
            List list = ((NotifyEventListener) l).getEventdeal().getDealAlarmObjList();
            synchronized (list) {
                for (Object o : list)
                    if (((DealAlarmObj) o).getPcId() == pcId)
                        return true;
            }
        }
        return false;
    }

    private static Object pcId(String dn) throws Exception {
        return Backend.value("select Pc_Id from tPc where cMoiName = ?", dn);
    }

    private static String alarm(String dn) {
        // EMS1 in Backend.alarm's text becomes EMS, so the alarm comes from this test's adapter.
        return Backend.alarm(dn, 2, "relate test").replace("EMS1", EMS);
    }

    /** Appends to the stand-in adapter's file, which delivers the alarms past those it delivered before. */
    private static void writeAlarms(String... alarms) throws Exception {
        ALARMS.addAll(List.of(alarms));
        Files.writeString(Path.of(FILE), "<alarms>\n" + String.join("\n", ALARMS) + "\n</alarms>\n");
    }
}
