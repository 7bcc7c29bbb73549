/*
 * Attaches a servant to one notification channel and turns each pushed structured event into a
 * flat map. connect activates the root POA, resolves the event channel factory by name through the
 * naming service, and attaches the servant to a push supplier from the channel's default consumer
 * admin. The ORB then calls push_structured_event on its own threads, which queue the maps. await
 * drains that queue on the test's thread until a matching event arrives or the deadline passes.
 */
package com.talrivex.agent.alarm.collect;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushSupplierHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerHelper;
import org.omg.CosNotifyComm.StructuredPushConsumerPOA;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Test helper: a structured push consumer on one channel of the notification service bound in the
 * naming service (run/config.xml's) under the given name; keeps each event's filterable fields.
 */
final class ChannelConsumer extends StructuredPushConsumerPOA {

    /**
     * The queue is unbounded and thread-safe, since ORB threads add to it while the test thread
     * polls.
     */
    private final BlockingQueue<Map<String, Object>> events = new LinkedBlockingQueue<>();

    static ChannelConsumer connect(ORB orb, String factoryName, int channel) throws Exception {
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // Until the POA manager is active, the supplier's calls to the servant are held and no
        // event arrives.
        poa.the_POAManager().activate();
        ChannelConsumer consumer = new ChannelConsumer();
        // The IntHolder receives a proxy id that is not kept; the channel number selects a channel
        // already created in the factory.
        StructuredProxyPushSupplierHelper.narrow(EventChannelFactoryHelper.narrow(NamingContextExtHelper
                .narrow(orb.string_to_object("corbaloc::127.0.0.1:2809/NameService")).resolve_str(factoryName))
                .get_event_channel(channel).default_consumer_admin()
                .obtain_notification_push_supplier(ClientType.STRUCTURED_EVENT, new IntHolder()))
                .connect_structured_push_consumer(StructuredPushConsumerHelper.narrow(poa.servant_to_reference(consumer)));
        return consumer;
    }

    /** Fields of the next event whose field `name` is `value` (others are dropped), or null after the timeout. */
    Map<String, Object> await(String name, Object value, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each pass waits only for what is left of the deadline, and a non-positive remainder
        // makes poll return null at once, which ends the loop. Events that do not match are
        // consumed and lost to any later await.
        for (Map<String, Object> e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
            if (value.equals(e.get(name)))
                return e;
        return null;
    }

    @Override
    public void push_structured_event(StructuredEvent event) {
        Map<String, Object> fields = new HashMap<>();
        EventType type = event.header.fixed_header.event_type;
        // The "event" key holds domain/type/name, such as "alarm/problemcause/inms" in
        // NotifyChannelTest.
        fields.put("event", type.domain_name + "/" + type.type_name + "/" + event.header.fixed_header.event_name);
        // If two properties share a name, the later one replaces the earlier one in the map.
        for (Property p : event.filterable_data)
            fields.put(p.name, value(p.value));
        events.add(fields);
    }

    private static Object value(Any a) {
        // Numeric and boolean kinds are boxed as Long, Integer (both long and unsigned long),
        // Short or Boolean; any other kind goes through extract_string, which throws if the value
        // is not a string.
        switch (a.type().kind().value()) {
        case TCKind._tk_longlong: return a.extract_longlong();
        case TCKind._tk_long: return a.extract_long();
        case TCKind._tk_ulong: return a.extract_ulong();
        case TCKind._tk_short: return a.extract_short();
        case TCKind._tk_boolean: return a.extract_boolean();
        default: return a.extract_string();
        }
    }

    /**
     * Subscription changes need no action in this consumer.
     */
    @Override
    public void offer_change(EventType[] added, EventType[] removed) {
    }

    /**
     * A disconnect from the supplier needs no action here either.
     */
    @Override
    public void disconnect_structured_push_consumer() {
    }
}
