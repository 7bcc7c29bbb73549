/*
 * Starts one Agent in socket mode against SocketBackend. Before the start, it seeds an NE map, an
 * NE library row, two type-32 rules, a current alarm and a delay record file. It then checks the
 * jobs beside the alarm path: the alarm-id block and the current alarms fetched over the socket,
 * NE-map, domain-id and rule sync, queue and heartbeat logs, and the pruning of aged delay
 * records. It also checks new, repeat and clear delivery, domain choice by attribute or by NE, and
 * shield rules with their hourly counts. All tests share the Agent and the growing alarm file
 * written by send, and they check results in the backend tables and in the logs under log/.
 */
package com.talrivex.agent.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.monitor.SocketMonitor;
import com.talrivex.agent.statistic.RuleStatistic;
import com.talrivex.agent.sync.SyncDomainid;
import com.talrivex.agent.sync.SyncNeMap;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.stubs.SocketBackend;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The BS-edition jobs joined to the start, with run/config-socket.xml's switches on and the socket
 * backend stand-in on a free port. Own names: EMS SKTEMS, domain 1029912 (1029913 for the NE SKTNE1).
 * The adapter delivers the alarms appended to its file (send).
 */
class SocketBackendJobsTest {

    /**
     * The config file holds Chinese text and is read and written in this charset.
     */
    private static final Charset GB = Charset.forName("GB2312");
    /**
     * Read before the start, because the alarm-id block handed out over the socket must begin
     * above it.
     */
    private static long seqBefore;
    /**
     * Every alarm sent so far, in order; each write of the file repeats them ahead of the new
     * ones.
     */
    private static final List<String> sent = new ArrayList<String>();

    @BeforeAll
    static void start() throws Exception {
        // Each seed is deleted, then inserted, so every run starts from the same rows.
        Backend.update("delete from T_NE_MAP where C_EMS_NAME = 'SKTEMS'");
        // Alarms on SKTOLDNE are expected to arrive under SKTNEWNE for this EMS.
        Backend.update("insert into T_NE_MAP (C_NE_NAME, C_NE_MODEL, C_NE_ID_OLD, C_EMS_NAME) values ('SKTOLDNE', 'OTN', 'SKTNEWNE', 'SKTEMS')");
        Backend.update("delete from T_NE_LIBRARY where S_EMS_NAME = 'SKTEMS'");
        // SKTNE1 belongs to domain 1029913, which the NE-domain sync should report.
        Backend.update("insert into T_NE_LIBRARY values ('SKTNE1', 1029913, 'SKTEMS')");
        Backend.update("delete from T_RELATE where Relate_Id = 912001");
        // Rule 912001 on domain 1029912 is the rule the rule-sync test waits for.
        Backend.update("insert into T_RELATE (Relate_Id, Relate_Type, NDevType, nMocId, Param, Param2, nSpec, IsAttention, nUserId,"
                + " BTimeOfDay, ETimeOfDay, cNmsName, iDomainId, I_TYPE_TIME) values (912001, 32, 3201, 0, 0, 0, 0, 0, 0, 0, 0, 'SKTEMS', '1029912', 1)");
        Backend.update("delete from T_RELATE where Relate_Id = 912002");
        // Rule 912002 on domain 1029913 has AlmSpec SKTSHIELD and Param -1; the shield test
        // expects it to keep out the alarm whose problem is "SKTSHIELD me".
        Backend.update("insert into T_RELATE (Relate_Id, Relate_Type, NDevType, nMocId, Param, Param2, nSpec, AlmSpec, IsAttention, nUserId,"
                + " BTimeOfDay, ETimeOfDay, cNmsName, nPriority, iDomainId, I_TYPE_TIME) values (912002, 32, 3201, 0, -1, 0, 0, 'SKTSHIELD', 0, 0,"
                + " 0, 0, 'SKTEMS', 1, '1029913', 1)");
        // The rule's counts start empty, so the report can show exactly 1.
        Backend.update("delete from T_RULE_STATISTIC where I_RULE_ID = 912002");
        // Extension rows go first, because they are found through their NT_BASE_ALARM rows.
        Backend.update("delete e from NT_BASE_ALARM_EXT e join NT_BASE_ALARM a on a.ALARM_ID = e.ALARM_ID where a.USER_EMS_NAME = 'SKTEMS'");
        Backend.update("delete from NT_BASE_ALARM where USER_EMS_NAME = 'SKTEMS'");
        Backend.update("delete from NT_BASE_HISTORY_ALARM where USER_EMS_NAME = 'SKTEMS'");
        // A current alarm with PC_ID 9120010 that should come back over the socket and end up in
        // the listener's list.
        Backend.update("insert into NT_BASE_ALARM (ALARM_ID, PC_ID, USER_EMS_NAME, DEV_TYPE, OBJ_TYPE, OBJECT_NAME, PROB_CAUSE, ALARM_LEVEL,"
                + " LAST_UPDATE_TIME, EVENT_ID, COMPRESS_COUNT, COMFIRM_FLAG) values (9120010, 9120010, 'SKTEMS', 3201, 2005,"
                + " '/Ems=SKTEMS/Ne=SKTSYNCNE/Port=1', 'SKT synced alarm', 2, now(), 1, 1, 0)");
        Backend.update("insert into NT_BASE_ALARM_EXT (ALARM_ID, ALARM_UNIQUE) values (9120010, '@#~BEGINskt')");
        long now = System.currentTimeMillis();
        Files.createDirectories(Path.of("file"));
        // Records for 912001 written 8 days ago (691200000 ms), past the 7-day limit, and for
        // 912002 written now, both with 5000 ms left.
        Files.writeString(Path.of("file/delayAlarm_00001.txt"), "912001,5000," + (now - 8L * 24 * 3600000) + "\r\n912002,5000," + now + "\r\n");
        Files.writeString(Path.of("skt-alarms.xml"), "<alarms/>");

        // Port 0 lets SocketBackend take a free port, which getPort hands to the config below.
        SocketBackend backend = new SocketBackend("127.0.0.1", 0);
        backend.start();
        // Points config-socket.xml at this test's EMS, alarm file, domain, agent name and backend
        // port, adds 1029913 to the domain set, cuts heartTime from 60 to 2 and raises
        // reflashNeMapPeriod from 60 to 3600.
        String conf = Files.readString(Path.of("config-socket.xml"), GB).replace("EMS1", "SKTEMS").replace("alarms.xml", "skt-alarms.xml")
                .replace("1020002", "1029912").replace("agent1", "agentskt").replace("<port>6601<", "<port>" + backend.getPort() + "<")
                .replace("<domainidset>1029912<", "<domainidset>1029912,1029913<").replace("<heartTime>60<", "<heartTime>2<")
                .replace("<reflashNeMapPeriod>60<", "<reflashNeMapPeriod>3600<");
        Files.writeString(Path.of("skt-socket.xml"), conf, GB);
        seqBefore = ((Number) Backend.value("select nLastValue from tSeq where cSeqName = 'tSeqAlarm'")).longValue();
        Agent.main(new String[] {"skt-socket.xml"});
        // synced at the start; from now on only the map synced over the socket has the row
        Backend.update("delete from T_NE_MAP where C_EMS_NAME = 'SKTEMS'");
    }

    @Test
    void theAlarmIdBlockAndTheCurrentAlarmsComeOverTheSocket() throws Exception {
        // The block runs from cur to cur + 999, which is 1000 ids, and the sko log shows the same
        // start.
        long cur = ConfigTxt.getInstn().getCurAlarmId();
        assertTrue(cur > seqBefore);
        assertEquals(cur + 999, ConfigTxt.getInstn().getEndAlarmId());
        assertTrue(log("sko").contains("I_CUR_ALARM_ID=\"" + cur + "\""));
        // The ssa log shows that the seeded alarm came back in the current-alarm fetch.
        assertTrue(log("ssa").contains("I_PC_ID=\"9120010\""));
        // The test takes the first listener to be the NotifyEventListener, whose EventDeal list
        // must hold the fetched alarm.
        List<?> current = ((NotifyEventListener) Agent.getListenerList().get(0)).getEventdeal().getDealAlarmObjList();
        assertTrue(current.stream().anyMatch(o -> ((DealAlarmObj) o).getPcId() == 9120010L));
    }

    @Test
    void neMapDomainIdsAndRulesSyncAndAnAlarmReachesTheBackendWithTheMappedNeName() throws Exception {
        // The map built at the start already knows SKTOLDNE; index 0 of its row is the new NE
        // name.
        assertEquals("SKTNEWNE", SyncNeMap.getInstance().getNeMap().get("SKTOLDNE")[0]);
        assertTrue(Backend.waitFor(20000, () -> "1029913".equals(SyncDomainid.getInstn().getNeDomainidMapClone().get("SKTNE1"))));
        assertTrue(Backend.waitFor(20000, () -> {
            Map<String, ?> rules = SyncRelateRule.getInstn().getRuleMapClone().get("1029912");
            return rules != null && rules.containsKey("912001");
        }));
        // The table row is gone by now, so only the map fetched over the socket can rename this
        // NE.
        send(alarm("/Ems=SKTEMS/Ne=SKTOLDNE/Port=7", 2, "SKT mapped alarm"));
        assertTrue(log("sbk").contains("SyncAgentNeMap"));
        assertTrue(Backend.waitFor(20000, () -> Backend.value("select PC_ID from NT_BASE_ALARM where USER_EMS_NAME = 'SKTEMS'"
                + " and OBJECT_NAME = '/Ems=SKTEMS/Ne=SKTNEWNE/Port=7'") != null));

        // the next refresh swaps in a new map; a reader holding the old one still finds its rows
        Map<String, String[]> held = SyncNeMap.getInstance().getNeMap();
        // The row is put back only for this one refresh to read, then removed again, so later
        // tests see the same table.
        Backend.update("insert into T_NE_MAP (C_NE_NAME, C_NE_MODEL, C_NE_ID_OLD, C_EMS_NAME) values ('SKTOLDNE', 'OTN', 'SKTNEWNE', 'SKTEMS')");
        // flashNeMap is private, so it is called through reflection, the way the periodic job
        // would call it.
        Method refresh = SyncNeMap.class.getDeclaredMethod("flashNeMap");
        refresh.setAccessible(true);
        refresh.invoke(SyncNeMap.getInstance());
        Backend.update("delete from T_NE_MAP where C_EMS_NAME = 'SKTEMS'");
        // The refresh installs a new map object and leaves the held one untouched, so the held map
        // still finds SKTOLDNE.
        assertNotSame(held, SyncNeMap.getInstance().getNeMap());
        assertEquals("SKTNEWNE", held.get("SKTOLDNE")[0]);
    }

    @Test
    void theCacheMonitorReportsTheQueueSizesAndAnAgedDelayRecordIsDropped() throws Exception {
        // Both texts appear in mcc.log once the cache monitor has run.
        assertTrue(Backend.waitFor(5000, () -> log("mcc").contains("Ems :SKTEMS")));
        assertTrue(log("mcc").contains("处理队列大小="));
        // The record file is rewritten every deferRecordPeriod (1 minute); a record written 8 days ago is past delDeferRecordDaysAgo (7).
        assertTrue(Backend.waitFor(90000, () -> !Files.readString(Path.of("file/delayAlarm_00001.txt")).contains("912001,")));
        // The fresh record for 912002 survives the rewrite.
        assertTrue(Files.readString(Path.of("file/delayAlarm_00001.txt")).contains("912002,5000,"));
    }

    @Test
    void alarmsReachTheBackendOverTheSocketAsNewRepeatAndClear() throws Exception {
        String raised = alarm("/Ems=SKTEMS/Ne=SKTNE9/Port=1", 2, "SKT socket alarm");
        // The repeat is sent no sooner than 6 s after this moment.
        long firstAt = System.currentTimeMillis();
        send(raised);
        // A new alarm lands with COMPRESS_COUNT 0; the test then expects 2 after one repeat, and
        // -1 (no current row) after the clear, with the 2 carried into history.
        assertTrue(Backend.waitFor(20000, () -> compressCount("/Ems=SKTEMS/Ne=SKTNE9/Port=1") == 0));
        assertTrue(log("sbk").contains("TYPE=\"AddAlarm\""));
        Thread.sleep(Math.max(0, firstAt + 6000 - System.currentTimeMillis()));
        send(raised);
        assertTrue(Backend.waitFor(20000, () -> compressCount("/Ems=SKTEMS/Ne=SKTNE9/Port=1") == 2), "a repeat counts");
        send(alarm("/Ems=SKTEMS/Ne=SKTNE9/Port=1", 5, "SKT socket alarm"));
        assertTrue(Backend.waitFor(20000, () -> compressCount("/Ems=SKTEMS/Ne=SKTNE9/Port=1") == -1), "the clear ends the alarm");
        assertEquals(2, ((Number) Backend.value("select COMPRESS_COUNT from NT_BASE_HISTORY_ALARM where OBJECT_NAME = ?",
                "/Ems=SKTEMS/Ne=SKTNE9/Port=1")).intValue(), "and moves it to history");
        assertTrue(log("sbk").contains("TYPE=\"DelAlarm\""));
        // The msk check waits up to 10 s for a normal heartbeat on domain 1029912, with heartTime
        // set to 2.
        assertTrue(SocketMonitor.getInstn().getAllLongSockIfCnt() >= 1);
        assertTrue(Backend.waitFor(10000, () -> log("msk").contains("1029912】 socket长连接心跳正常")));
    }

    @Test
    void anAlarmWithADomainIdAttributeIsSentToThatDomain() throws Exception {
        String dn = "/Ems=SKTEMS/Ne=SKTNE8/Port=1";
        // The TN_DOMAIN_ID attribute picks domain 1029913, although the EMS is configured for
        // 1029912.
        send(alarm(dn, 2, "SKT attribute domain").replace("</alarm>",
                "<attributes><attr name=\"TN_DOMAIN_ID\" value=\"1029913\"/></attributes></alarm>"));
        // Any count of 0 or more means a current row exists.
        assertTrue(Backend.waitFor(20000, () -> compressCount(dn) >= 0));
        assertEquals(1029913L, ((Number) Backend.value("select TN_DOMAIN_ID from NT_BASE_ALARM where OBJECT_NAME = ?", dn)).longValue());
    }

    @Test
    void anAlarmTakesTheDomainOfItsNeAndThatDomainsShieldRuleKeepsItOutAndIsCounted() throws Exception {
        // Waits until domain 1029913's rules are synced, so the shield rule is in force before the
        // alarms arrive.
        assertTrue(Backend.waitFor(20000, () -> {
            Map<String, ?> rules = SyncRelateRule.getInstn().getRuleMapClone().get("1029913");
            return rules != null && rules.containsKey("912002");
        }));
        // DD_NE_NAME names SKTNE1, whose library row gives domain 1029913.
        String ne = "<attributes><attr name=\"DD_NE_NAME\" value=\"SKTNE1\"/></attributes></alarm>";
        send(alarm("/Ems=SKTEMS/Ne=SKTNE1/Port=2", 2, "SKTSHIELD me").replace("</alarm>", ne),
                alarm("/Ems=SKTEMS/Ne=SKTNE1/Port=3", 2, "SKT domain alarm").replace("</alarm>", ne));
        assertTrue(Backend.waitFor(20000, () -> Backend.value("select TN_DOMAIN_ID from NT_BASE_ALARM where OBJECT_NAME = ?",
                "/Ems=SKTEMS/Ne=SKTNE1/Port=3") != null));
        assertEquals(1029913L, ((Number) Backend.value("select TN_DOMAIN_ID from NT_BASE_ALARM where OBJECT_NAME = ?",
                "/Ems=SKTEMS/Ne=SKTNE1/Port=3")).longValue());
        assertTrue(log("ddn").contains("[SKTNE1] 对应的数据域  [1029913]"));
        assertEquals(-1, compressCount("/Ems=SKTEMS/Ne=SKTNE1/Port=2"), "the domain's shield rule keeps it out");

        // what RuleStatistic.run does when the hour turns
        RuleStatistic sttc = RuleStatistic.getInstn();
        // Match counts per rule id; the shielded alarm was counted once.
        Map<String, Integer> counts = field(sttc, "ruleSttcMap");
        Map<String, Integer> hour = field(sttc, "ruleSttcMapClone");
        assertEquals(1, counts.get("912002"));
        // The counts move into the clone and the live map starts over, all under the lock on
        // counts.
        synchronized (counts) {
            hour.clear();
            hour.putAll(counts);
            counts.clear();
        }
        Method report = RuleStatistic.class.getDeclaredMethod("reportSttc", String.class);
        report.setAccessible(true);
        // The argument is the hour's timestamp, and it appears in srs.log beside the rule, the
        // domain and the count 1.
        report.invoke(sttc, "2026-12-17 14:00:00");
        assertTrue(log("srs").contains(" [912002] [1029913] [2026-12-17 14:00:00] [1]"));
        assertEquals(1, ((Number) Backend.value("select I_ALARM_NUM from T_RULE_STATISTIC where I_RULE_ID = 912002"
                + " and I_DATA_DOMAIN_ID = 1029913")).intValue(), "sent as StatisticRuleMatch");
    }

    /** Appends the alarms to the adapter's file, which delivers those after the ones it has delivered. */
    private static void send(String... alarms) throws Exception {
        // The list grows across tests, so every write repeats earlier alarms ahead of the new
        // ones.
        sent.addAll(List.of(alarms));
        Files.writeString(Path.of("skt-alarms.xml"), "<alarms>" + String.join("\n", sent) + "</alarms>");
    }

    private static String alarm(String dn, int severity, String specificProblems) {
        // Replaces the EMS1 name from Backend.alarm with this test's EMS.
        return Backend.alarm(dn, severity, specificProblems).replace("EMS1", "SKTEMS");
    }

    /** COMPRESS_COUNT of the current alarm on dn, -1 when there is none. */
    private static int compressCount(String dn) throws Exception {
        Object count = Backend.value("select COMPRESS_COUNT from NT_BASE_ALARM where OBJECT_NAME = ?", dn);
        return count == null ? -1 : ((Number) count).intValue();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static String log(String code) throws Exception {
        // Logs are read in the platform's default charset.
        return Files.readString(Path.of("log/" + code + ".log"), Charset.defaultCharset());
    }
}
