/*
 * Holds one structured proxy push consumer on a notification channel's default supplier admin,
 * through which this process pushes StructuredEvents into that channel. The three-argument
 * constructor tries to reuse a proxy by id and otherwise obtains and connects a new one, recording
 * the resulting id for getCosumerProxyId. reconnect obtains and connects a new proxy on a possibly
 * different channel, push_structured_event forwards to whichever consumer was set last, and
 * disconnect detaches it.
 */
package com.talrivex.agent.alarm.collect;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.StructuredEvent;
import org.omg.CosNotifyChannelAdmin.ClientType;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.ProxyConsumer;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumer;
import org.omg.CosNotifyChannelAdmin.StructuredProxyPushConsumerHelper;
import org.omg.CosNotifyChannelAdmin.SupplierAdmin;

public class StructPushSupplierMgr {
    StructuredProxyPushConsumer consumer;
    /**
     * Assigned only by the three-argument constructor; otherwise it keeps its default of 0.
     */
    int consumerProxyId;

    public StructPushSupplierMgr(EventChannel channel, ORB orb) {

        try {
            SupplierAdmin admin = channel.default_supplier_admin();
            IntHolder proxy_id = new IntHolder();
            ProxyConsumer proxy = admin.obtain_notification_push_consumer(
                    ClientType.STRUCTURED_EVENT, proxy_id);
            consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
            // A null supplier reference leaves the channel with no object to call back on this
            // side.
            consumer.connect_structured_push_supplier(null);

        } catch (Exception e) {
            e.printStackTrace();
            if (consumer != null)
                consumer.disconnect_structured_push_consumer();

        }

    }

    public int getCosumerProxyId() {

        return consumerProxyId;
    }

    public StructPushSupplierMgr(EventChannel channel, ORB orb,
            int consumer_proxy_id) {

        try {

            SupplierAdmin admin = channel.default_supplier_admin();
            IntHolder proxy_id = new IntHolder();
            // Preloaded with the requested id so that, when reuse succeeds, the id recorded at the
            // end of the try equals the configured one.
            proxy_id.value = consumer_proxy_id;
            ProxyConsumer proxy = null;
            // reuse the existing proxy consumer if possible, otherwise obtain a new one
            try {
                // A reused proxy is not connected again here; if the lookup or narrowing throws
                // for any reason, the fallback below obtains a new proxy.
                proxy = admin.get_proxy_consumer(consumer_proxy_id);
                consumer = StructuredProxyPushConsumerHelper.narrow(proxy);

            } catch (Exception e) {
                // A fresh holder receives the id the channel assigns, for example requested id 5
                // not found and channel assigns 12, so getCosumerProxyId then returns 12.
                proxy_id = new IntHolder();
                proxy = admin.obtain_notification_push_consumer(
                        ClientType.STRUCTURED_EVENT, proxy_id);
                consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
                consumer.connect_structured_push_supplier(null);
            }
            consumerProxyId = proxy_id.value;

        } catch (Exception e) {
            e.printStackTrace();
            if (consumer != null)
                consumer.disconnect_structured_push_consumer();

        }

    }

    public void push_structured_event(StructuredEvent structured)
            throws Disconnected, Exception {

        consumer.push_structured_event(structured);
    }

    /**
     * The exception is rethrown so the caller can tell the reconnect failed; consumerProxyId is
     * not updated here, so getCosumerProxyId keeps returning the id from construction.
     */
    public void reconnect(EventChannel channel) throws Exception {

        try {

            SupplierAdmin admin = channel.default_supplier_admin();
            IntHolder proxy_id = new IntHolder();

            ProxyConsumer proxy = admin.obtain_notification_push_consumer(
                    ClientType.STRUCTURED_EVENT, proxy_id);
            consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
            consumer.connect_structured_push_supplier(null);

        } catch (Exception e) {
            e.printStackTrace();
            if (consumer != null)
                consumer.disconnect_structured_push_consumer();
            throw e;

        }

    }

    public void disconnect() {
        consumer.disconnect_structured_push_consumer();
    }

}
