// Stand-in for VisiBroker's BufferedEvents (com.inprise.vbroker.orb), not served by any registry.
package com.inprise.vbroker.orb;

public class BufferedEvents {

    /**
     * VisiBroker can batch oneway requests and sends them on flush(). JacORB has no such buffer:
     * push_structured_event is already sent when it returns, so there is nothing to flush.
     */
    public static void flush() {
    }
}
