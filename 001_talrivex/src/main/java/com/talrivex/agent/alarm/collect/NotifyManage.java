/*
 * Reads one notification target from an XML element and, when sending is enabled, finds a CORBA
 * notification event channel and attaches a structured push supplier to it through
 * StructPushSupplierMgr. The channel is found in one of three ways: an event channel factory at
 * NotifyURL is asked for a numeric channel id, ORBComm is asked for that id, or a channel name is
 * resolved through the naming service given by the /Nameserv/corbaloc property. The consumer proxy
 * id the supplier ends up with is written back into the XML element during construction. reConnect
 * repeats the channel lookup and has the supplier manager obtain a new proxy, and
 * checkEventChannel reports whether the stored channel still exists.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.utility.corba.ORBComm;

import org.jdom.Element;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.EventChannelHelper;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;

public class NotifyManage {
    private int notifyType;
    private int consumer_proxy_id;
    private String notifyURL;
    /**
     * Numeric channel id, which stays 0 when the Channel text is not a number; every lookup branch
     * treats 0 as no id, so a configured id of 0 selects no id-based lookup.
     */
    private int dch;
    private boolean isSendToChannel;
    private String domainId;
    private String chanelName;
    private StructPushSupplierMgr sps;
    private ORB orb;
    private EventChannel evch;
    /**
     * Set true once a supplier manager is built here or a reConnect succeeds; nothing shown sets
     * it back to false except the setter.
     */
    private boolean isConnect = false;
    
    private Logger logger = LogsMgr.ACL_LOG;

    NotifyManage() {

    }

    /**
     * type and ConsumerProxyId must hold integers, or Integer.parseInt throws
     * NumberFormatException out of the constructor, while connection errors are caught and logged,
     * leaving isConnect false.
     */
    @SuppressWarnings("unchecked")
    public NotifyManage(Element aelement) {

        domainId = Agent.getDomainId();
        this.notifyType = Integer.parseInt(aelement.getChildTextTrim("type"));

        this.orb = ORBComm.getORB();
        this.notifyURL = aelement.getChildTextTrim("NotifyURL");
        logger.info("NotifyURL:" + notifyURL);

        // "Channel" is either a numeric channel id or a channel name in the naming service
        try {
            // For example, Channel "3" gives dch 3, while "alarmChannel" (or a missing Channel
            // element, since parseInt(null) also throws NumberFormatException) leaves dch 0 and
            // goes to the name branch.
            this.dch = Integer.parseInt(aelement.getChildTextTrim("Channel"));
            logger.info("chanlno:" + dch);

        } catch (NumberFormatException ex) {

            this.chanelName = aelement.getChildTextTrim("Channel");
            logger.info("chanelName:" + chanelName);
        }

        this.consumer_proxy_id = Integer.parseInt(aelement.getChildTextTrim("ConsumerProxyId"));
        String tmp = aelement.getChildTextTrim("isSendToChannel");
        if (tmp != null) {
            // Only the text "true", in any letter case, enables sending; a missing element or any
            // other text leaves it false.
            if (tmp.toLowerCase().equals("true")) {
                this.isSendToChannel = true;
            }
        }
        if (this.isSendToChannel) {
            try {

                this.evch = null;
                // Precedence is URL plus id, then id alone, then name, so a NotifyURL with a
                // non-numeric Channel is ignored and the name lookup is used.
                if (this.notifyURL != null && this.dch != 0) {
                    logger.info("notifyURL:" + this.notifyURL);
                    logger.info("Channel:" + this.dch);
                    this.evch = this.getEventChannel(notifyURL, this.dch);
                } else if (this.dch != 0) {
                    logger.info("Channel:" + this.dch);
                    this.evch = ORBComm.getEventChan(dch);
                } else if (this.chanelName != null) {
                    this.evch = this.getEventChannel(this.chanelName);
                }
                if (evch != null) {
                    sps = new StructPushSupplierMgr(this.evch, this.orb,
                            consumer_proxy_id);
                    this.isConnect = true;

                    // The supplier manager records a different id when the configured proxy could
                    // not be reused and a new one was obtained, and that id replaces the text of
                    // the ConsumerProxyId child.
                    if (this.consumer_proxy_id != this.sps.getCosumerProxyId()) {

                        this.consumer_proxy_id = this.sps.getCosumerProxyId();
                        aelement.getChild("ConsumerProxyId")
                                .setText(consumer_proxy_id + "");
                    }
                } else {
                    logger.error("EventChannel is null!");
                }
            } catch (Exception e) {

                logger.error("connetToNotify Failure:", e);
                e.printStackTrace();
            }
        }
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Resolves and narrows the RootPOA without keeping it, turns the URL into an object reference,
     * narrows it to an EventChannelFactory and asks it for the channel with the given id; failures
     * propagate to the caller.
     */
    public EventChannel getEventChannel(String url, int chanid) throws Exception {
        ORB orb = ORBComm.getORB();
        org.omg.CORBA.Object rootObj = null;
        rootObj = orb.resolve_initial_references("RootPOA");
        POAHelper.narrow(rootObj);
        org.omg.CORBA.Object notify_obj = orb.string_to_object(url);

        EventChannelFactory ef = EventChannelFactoryHelper
                .narrow(notify_obj);
        return ef.get_event_channel(chanid);
    }

    /**
     * Looks the channel up as a single name component with id chanName and an empty kind, in the
     * root naming context read from the /Nameserv/corbaloc property.
     */
    public EventChannel getEventChannel(String chanName) throws Exception {
        ORB orb = ORBComm.getORB();
        org.omg.CORBA.Object rootObj = null;
        rootObj = orb.resolve_initial_references("RootPOA");
        POAHelper.narrow(rootObj);

        String url = Agent.xmlp.getProperty("/Nameserv/corbaloc");
        rootObj = orb.string_to_object(url);
        NamingContextExt root = NamingContextExtHelper.narrow(rootObj);
        NameComponent[] names = new NameComponent[1];
        names[0] = new NameComponent();
        names[0].id = chanName;
        names[0].kind = "";
        org.omg.CORBA.Object obj = root.resolve(names);
        return EventChannelHelper.narrow(obj);
    }

    /**
     * Uses the same lookup precedence as the constructor; when no branch matches, the previously
     * stored channel is reused, and any failure is only logged, leaving isConnect unchanged.
     */
    public void reConnect() {
        try {
            if (this.notifyURL != null && this.dch != 0) {
                logger.info("notifyURL:" + this.notifyURL);
                logger.info("Channel:" + this.dch);
                this.evch = this.getEventChannel(this.notifyURL, this.dch);
            } else if (dch != 0) {
                logger.info("Channel:" + this.dch);
                this.evch = ORBComm.getEventChan(dch);
            } else if (this.chanelName != null) {
                this.evch = this.getEventChannel(this.chanelName);
            }

            // reconnect rethrows on failure, so setConnect(true) below is reached only after a new
            // proxy was obtained and connected.
            sps.reconnect(evch);
            if (this.consumer_proxy_id != this.sps.getCosumerProxyId()) {

                this.consumer_proxy_id = this.sps.getCosumerProxyId();
                // Unlike the constructor, the new id is only stored and logged here, since the XML
                // element is not kept.
                logger.info("the consumer_proxy_id has change:"
                        + consumer_proxy_id);
            }
            logger.info("reconnect succeed!");
            this.setConnect(true);

        } catch (Exception e) {

            logger.error("reconnet fail:", e);
        }

    }

    /**
     * Returns false both when the remote channel reports it no longer exists and when the call
     * throws, which includes evch being null.
     */
    public boolean checkEventChannel() {

        try {

            return !this.evch._non_existent();
        } catch (Exception e) {
            logger.error("checkEventChannel fail!");
            e.printStackTrace();
        }
        return false;

    }

    public int getConsumer_proxy_id() {
        return consumer_proxy_id;
    }

    public void setConsumer_proxy_id(int consumer_proxy_id) {
        this.consumer_proxy_id = consumer_proxy_id;
    }

    public int getDch() {
        return dch;
    }

    public void setDch(int dch) {
        this.dch = dch;
    }

    public boolean isSendToChannel() {
        return isSendToChannel;
    }

    public void setSendToChannel(boolean isSendToChannel) {
        this.isSendToChannel = isSendToChannel;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public StructPushSupplierMgr getSps() {
        return sps;
    }

    public void setSps(StructPushSupplierMgr sps) {
        this.sps = sps;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

}
