/*
 * Starts one Agent from a config derived from config.xml, with two file-fed adapters, and reads
 * its self-monitoring alarms from tPc. A silent adapter must raise the no-data alarm, and its next
 * alarm must clear it. A run of over-time alarms must raise the over-time alarm, and normal alarms
 * must clear it. The queue monitor must log each adapter's queues. The last test drives Adapter
 * and OTAlarmStatistic directly to pin down the minute counting and the run rule, while the others
 * share the Agent started once in start.
 */
package com.talrivex.agent.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.statistic.OTAlarmStatistic;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Agent's self-monitoring alarms (source "系统自身监控", object .../Thread=<adapter>): adapter
 * EMS_SILENTTEST (threshold 1 minute) for "no alarm data", EMS_OTTEST for the over-time count
 * (/Agent/maxOTATime 1 minute, /Agent/maxOTAThreshold 2); queue report every second.
 */
class SelfMonitorTest {

    private static final String SILENT = "EMS_SILENTTEST";
    private static final String OT = "EMS_OTTEST";

    @BeforeAll
    static void start() throws Exception {
        // Removes rows left by earlier runs and gives each adapter an empty alarm file, so the
        // silent adapter really starts with no data.
        for (String name : new String[] { SILENT, OT }) {
            Backend.update("delete from tPc where cMoiName like ?", "%/Thread=" + name);
            Backend.update("delete from NT_BASE_ALARM where OBJECT_NAME like ?", "%/Thread=" + name);
            Files.writeString(Path.of(name + ".xml"), "<alarms/>");
        }
        // The template is filled per adapter with its name, its threshold and its file;
        // EMS_SILENTTEST gets 1 minute and EMS_OTTEST 60, so only the first goes silent within the
        // test's waits.
        String adapter = "<Adapter enabled=\"true\" javaClass=\"com.talrivex.stubs.FileAlarmAdapter\" name=\"%s\" type=\"alarm\""
                + " devtypes=\"3201\" threshold=\"%d\"><alarmFile>%s.xml</alarmFile></Adapter>";
        // config.xml holds Chinese text, so it is read and written as GB2312.
        Charset gb = Charset.forName("GB2312");
        // In order, the replacements set a new agent name, turn the repeat filter off so re-sent
        // alarms are not dropped, add maxOTATime 1 and maxOTAThreshold 2, swap every Adapter
        // element for the two test adapters ((?s) lets the lazy match span lines), rename the
        // default adapter and then the EMS list, and set each monitorPeriod to 1. The
        // defaulAdapter replacement must run before the general EMS1 replacement, or the default
        // would get both names.
        Files.writeString(Path.of("selfMonitorTest.xml"), Files.readString(Path.of("config.xml"), gb)
                .replace("agent1", "agentSelfTest").replace("<filter>true", "<filter>false")
                .replace("<appType>3</appType>", "<appType>3</appType><maxOTATime>1</maxOTATime><maxOTAThreshold>2</maxOTAThreshold>")
                .replaceAll("(?s)<Adapter .*?</Adapter>", String.format(adapter, SILENT, 1, SILENT) + String.format(adapter, OT, 60, OT))
                .replace("<defaulAdapter>EMS1", "<defaulAdapter>" + SILENT).replace("EMS1", SILENT + "," + OT)
                .replaceAll("<monitorPeriod>\\d+", "<monitorPeriod>1"), gb);
        Agent.main(new String[] { "selfMonitorTest.xml" });
    }

    @Test
    void anAdapterSilentPastItsThresholdRaisesTheNoDataAlarmAndItsNextAlarmClearsIt() throws Exception {
        // The 100 s wait covers the 1-minute threshold plus polling; the test takes severity 1
        // with State 1 as raised, and severity 5 with State 2 as cleared.
        assertTrue(Backend.waitFor(100000, () -> Integer.valueOf(1).equals(selfAlarm(SILENT, "Perceived_Severity"))));
        assertEquals("在1分钟内没有收到告警数据", selfAlarm(SILENT, "Specific_Problems"));
        assertEquals(1, selfAlarm(SILENT, "State"));

        // A plain alarm without OTA_OCCUR_TIME, on its own, is enough to end the silence.
        Files.writeString(Path.of(SILENT + ".xml"), "<alarms>" + alarm(SILENT, "DC=SelfTest/NE=silent/Port=1", null) + "</alarms>");
        assertTrue(Backend.waitFor(30000, () -> Integer.valueOf(5).equals(selfAlarm(SILENT, "Perceived_Severity"))));
        assertEquals(2, selfAlarm(SILENT, "State"));
    }

    @Test
    void consecutiveAlarmsOlderThanMaxOTATimeRaiseTheOverTimeAlarmAndNormalOnesClearIt() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Five minutes back, well past the maxOTATime of 1 minute.
        String late = f.format(new Date(System.currentTimeMillis() - 300000));
        // Two late alarms in a row reach the maxOTAThreshold of 2.
        String lateAlarms = alarm(OT, "DC=SelfTest/NE=ot/Port=1", late) + alarm(OT, "DC=SelfTest/NE=ot/Port=2", late);
        Files.writeString(Path.of(OT + ".xml"), "<alarms>" + lateAlarms + "</alarms>");
        assertTrue(Backend.waitFor(40000, () -> Integer.valueOf(1).equals(selfAlarm(OT, "Perceived_Severity"))));
        assertTrue(((String) selfAlarm(OT, "Specific_Problems")).startsWith("【超时告警数越限】：连续出现 2 条"));

        String now = f.format(new Date());
        // The late alarms stay at the head of the file, so only the two current ones are new.
        Files.writeString(Path.of(OT + ".xml"), "<alarms>" + lateAlarms + alarm(OT, "DC=SelfTest/NE=ot/Port=3", now)
                + alarm(OT, "DC=SelfTest/NE=ot/Port=4", now) + "</alarms>");
        assertTrue(Backend.waitFor(40000, () -> Integer.valueOf(5).equals(selfAlarm(OT, "Perceived_Severity"))));
    }

    @Test
    void theQueueMonitorReportsEachAdaptersQueues() throws Exception {
        // With monitorPeriod 1 the report should appear within 15 s; the match needs the CRLF
        // right after the adapter name.
        assertTrue(Backend.waitFor(15000, () -> Files.readString(Path.of("log/mcc.log")).contains("Now Check " + OT + "\r\nEmsAlarmList     size=")));
    }

    @Test
    void silenceIsCountedInMinutesAndSelfMonitoringAlarmsAreNoData() {
        Adapter a = new Adapter("EMS_RULETEST", 2, 3201);
        a.setDevTypes("3201");
        // 119 s of silence is under the 2 minutes the test expects, so no alarm is due but a clear
        // is; 121 s passes them.
        a.setLastUpdateTime(System.currentTimeMillis() - 119000);
        assertFalse(a.isNeedSendAdapterCollectExceptionAlarm());
        assertTrue(a.isNeedSendAdapterCollectExceptionClearAlarm());
        a.setLastUpdateTime(System.currentTimeMillis() - 121000);
        // An update whose source is the self-monitoring name leaves the silence standing, while
        // one from the adapter's own name with type 2005 ends it.
        a.modifyAdapterUpdateTime("EMS_RULETEST", 3201, "系统自身监控");
        assertTrue(a.isNeedSendAdapterCollectExceptionAlarm());
        assertFalse(a.isNeedSendAdapterCollectExceptionClearAlarm());
        a.modifyAdapterUpdateTime("EMS_RULETEST", 2005, "EMS_RULETEST");
        assertFalse(a.isNeedSendAdapterCollectExceptionAlarm());

        // The normal alarm between the first two OTAs breaks the run, so the flag leaves
        // MONITORING for WAIT_FOR_SEND_NEW only at the third OTA, the second in a row.
        OTAlarmStatistic ot = new OTAlarmStatistic("EMS_RULETEST");
        ot.addOTA((byte) 2);
        ot.addNormalAlarm();
        ot.addOTA((byte) 2);
        assertEquals(OTAlarmStatistic.MONITORING, ot.getSendOTAFlag());
        ot.addOTA((byte) 2);
        assertEquals(OTAlarmStatistic.WAIT_FOR_SEND_NEW, ot.getSendOTAFlag());
    }

    /** A column of the adapter's latest self-monitoring alarm in tPc. */
    private static Object selfAlarm(String adapter, String column) throws Exception {
        // Rows are ordered newest first by Pc_Id, so the latest alarm is the one read; the column
        // is concatenated in, and only the test's own column names are passed.
        return Backend.value("select " + column + " from tPc where cMoiName like ? and Source_Nms_Name = '系统自身监控' order by Pc_Id desc",
                "%/Thread=" + adapter);
    }

    /**
     * A non-null time adds OTA_OCCUR_TIME, which is what makes the alarm over-time; null leaves a
     * normal alarm.
     */
    private static String alarm(String adapter, String dn, String otaOccurTime) {
        String a = Backend.alarm(dn, 2, "self monitor test").replace("EMS1", adapter);
        return otaOccurTime == null ? a
                : a.replace("</alarm>", "<attributes><attr name=\"OTA_OCCUR_TIME\" value=\"" + otaOccurTime + "\"/></attributes></alarm>");
    }
}
