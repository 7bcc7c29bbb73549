// Stand-in for the maker's common alarm-model library (com.talrivex.common), not served by any
// registry: receiver of what an EventSource collects.
package com.talrivex.common;

import com.talrivex.common.alarm.NMAlarm;

public interface InmsEventListener {

    void onAlarm(NMAlarm alarm);

    void onEvent(InmsEvent event);
}
