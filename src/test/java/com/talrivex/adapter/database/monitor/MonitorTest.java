/*
 * Exercises AlarmStatistics' per-hour counters and EventManager's table of raised events, all in
 * memory. Statistics are keyed by hour of day, type and a level value, and add and remove move one
 * count that count reads back. EventManager keys each event as "module/name", using the cause's
 * name when causes are passed and the second argument otherwise, and an array raises or clears one
 * key per cause. The last test shows the manager's own thread clears an event that is not reported
 * again within the clear period, so start is paired with setStop.
 */
package com.talrivex.adapter.database.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.catt.event.AlarmAdapterEventCause;
import com.catt.event.SocketEventCause;
import com.catt.event.core.IfEvent;
import com.talrivex.adapter.database.monitor.AlarmStatistics.StatistType;

/** AlarmStatistics counting and EventManager raising and clearing. */
class MonitorTest {

    @Test
    void statisticsCountAddsAndRemoves() {
        AlarmStatistics st = new AlarmStatistics();
        int hour = AlarmStatistics.getHour(System.currentTimeMillis());
        // 2 × 3,600,000 + 59,000 = 7,259,000 ms falls in hour 2, so getHour drops the minutes and
        // seconds.
        assertEquals(2, AlarmStatistics.getHour(2 * 3600000L + 59000));

        // This lands in the same bucket as the explicit-hour add below, which gives the count of 2
        // checked later.
        st.add(StatistType.alarmArrived, (byte) 1);          // 001/003 form: current hour
        st.add(hour, StatistType.alarmArrived, (byte) 1);    // 002 forms
        // ottAlarm takes an int level here, and it is read back with the same level 5.
        st.add(hour, StatistType.ottAlarm, 5);
        st.add(hour, StatistType.alarmDelay, (byte) 3);
        assertEquals(2, st.count(hour, StatistType.alarmArrived, 1));
        assertEquals(1, st.count(hour, StatistType.ottAlarm, 5));

        st.remove(hour, StatistType.alarmDelay, (byte) 3);
        // The first remove takes the count from 1 to 0, and this one leaves it at 0.
        st.remove(hour, StatistType.alarmDelay, (byte) 3);   // never below 0
        // Removing from an hour that was never added changes nothing; before 05:00, hour - 5 is
        // negative and still must not throw.
        st.remove(hour - 5, StatistType.alarmDelay, (byte) 3);
        assertEquals(0, st.count(hour, StatistType.alarmDelay, 3));
        // A level that was never added counts 0, even though level 1 of the same hour and type
        // holds 2.
        assertEquals(0, st.count(hour, StatistType.alarmArrived, 2));
    }

    @Test
    void statisticsKeepOnlyAllowedHours() {
        AlarmStatistics st = new AlarmStatistics();
        // Only two hours may be kept, so adding a third hour (12) drops the counts of hour 10.
        st.setAllowSendPeriodNum(2);
        st.add(10, StatistType.otAlarm, (byte) 1);
        st.add(11, StatistType.otAlarm, (byte) 1);
        st.add(12, StatistType.otAlarm, (byte) 1);
        assertEquals(0, st.count(10, StatistType.otAlarm, 1));
        assertEquals(1, st.count(11, StatistType.otAlarm, 1));
        assertEquals(1, st.count(12, StatistType.otAlarm, 1));
    }

    @Test
    void eventRaisedAndCleared() {
        EventManager em = new EventManager();
        em.reportEvent("适配", "alarm_adapter", new Exception("sync timeout"),
                AlarmAdapterEventCause.SYNC_ALARM_FAILED);
        // The array raises one event per cause, each keyed by the cause's own name under the same
        // module.
        IfEvent[] socket = {SocketEventCause.SOCKET_NET_INVAILD, SocketEventCause.OTHER};
        em.reportEvent("接口", "socket", new Exception("refused"), socket);
        assertTrue(em.isRaised("适配/SYNC_ALARM_FAILED"));
        assertTrue(em.isRaised("接口/OTHER"));

        em.clearEvent("适配", AlarmAdapterEventCause.SYNC_ALARM_FAILED);
        // Clearing with the same array clears every cause in it, including SOCKET_NET_INVAILD,
        // which is only asserted after the clear.
        em.clearEvent("接口", socket);
        assertFalse(em.isRaised("适配/SYNC_ALARM_FAILED"));
        assertFalse(em.isRaised("接口/SOCKET_NET_INVAILD"));
        assertFalse(em.isRaised("接口/OTHER"));
    }

    @Test
    void eventNotRaisedAgainIsClearedByThread() throws Exception {
        EventManager em = new EventManager();
        // A 1000 ms clear period against the 5 s polling limit gives the thread several periods to
        // act.
        em.setClearPeriod(1000);
        // No cause is passed, so the key is built from the second argument.
        em.reportEvent("适配", "alarm_adapter", new Exception("Report Alarm Failed"));
        assertTrue(em.isRaised("适配/alarm_adapter"));
        em.start();
        try {
            long end = System.currentTimeMillis() + 5000;
            // Polling every 100 ms lets the test finish as soon as the thread clears the event,
            // instead of sleeping a fixed time.
            while (em.isRaised("适配/alarm_adapter") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertFalse(em.isRaised("适配/alarm_adapter"));
        } finally {
            // Stops the manager's thread even when an assertion fails, so it does not outlive the
            // test.
            em.setStop();
        }
    }
}
