// Stand-in for the maker's event library (com.catt.event), not served by any registry: causes of
// the alarm adapter's self-monitoring events. An IfEvent, so EventManager can take it with others.
package com.catt.event;

import com.catt.event.core.IfEvent;

public enum AlarmAdapterEventCause implements IfEvent {
    SYNC_ALARM_FAILED,
    SYNC_RULE_FAILED
}
