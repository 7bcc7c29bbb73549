// Stand-in for the maker's common alarm-model library (com.talrivex.common), not served by any
// registry: an alarm source plug-in. The agent makes it from <Adapter javaClass=...>, calls
// initHandle with that element, gives it a listener, then starts and stops it.
package com.talrivex.common;

import org.jdom.Element;

public interface EventSource {

    void initHandle(Element adapterElement);

    String name();

    void setEventListener(InmsEventListener listener);

    void startHandle();

    void stopHandle();
}
