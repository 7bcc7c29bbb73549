// Stand-in for the maker's event library (com.catt.event), not served by any registry: causes of
// socket self-monitoring events.
package com.catt.event;

import com.catt.event.core.IfEvent;

public enum SocketEventCause implements IfEvent {
    OTHER,
    SOCKET_CMD_TIMEOUT,
    SOCKET_NET_INVAILD,
    SOCKET_PORT_INVAILD
}
