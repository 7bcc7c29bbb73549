// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: codes of the events the program reports through MsgSender.
package com.talrivex.waitmonitor.common;

public interface EventType {
    int CONFIGFILE = 1;
    int CONFIGFILE_ITEM_EXCEPTION = 2;
    int DB = 3;
    int DB_DISCONN = 4;
    int DB_OTHER_EXCEPTION = 5;
}
