// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: one collected alarm. Its XML form, read by NMAlarm(Element) and written by
// toElement(), is an <alarm> with one child element per set field, text as value:
//   <alarm><eventTime>2024-05-01 10:00:00</eventTime><eventType>1</eventType>
//     <nmsname>EMS1</nmsname><neType>3201</neType><mocid>2005</mocid>
//     <managedObjectClass>Port</managedObjectClass>
//     <managedObjectInstance>/Ems=EMS1/ManagedElement=NE1</managedObjectInstance>
//     <probableCause>0</probableCause><specificProblems>LOS@#~BEGIN@#ADDTAx@#ADDTZ</specificProblems>
//     <perceivedSeverity>1</perceivedSeverity>
//     <attributes><attr name="TN_DOMAIN_ID" value="1"/></attributes></alarm>
// Times (eventTime, emsTime, neTime) are epoch ms or 'yyyy-MM-dd HH:mm:ss' (written as epoch ms).
// Other children: subEventType, logicMoc, logicMoi, origSeverity, trendIndication, additionalText,
// notificationIdentifier, shortname, acked, proposedRepairActions, backedUpStatus, backUpObject,
// thresholdInfo, correlatedNotifications, stateChangeDefinition, additionalInformation, agentAlmId,
// almInsertTime, domainid, alarmKey. origSeverity defaults to perceivedSeverity. The agent needs eventTime, eventType, perceivedSeverity,
// managedObjectInstance and nmsname; attribute values are read as text, AGENT_ALM_ID as a Long.
package com.talrivex.common.alarm;

import com.talrivex.common.tags.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class NMAlarm {

    private static final Logger logger = LoggerFactory.getLogger(NMAlarm.class);

    private Date eventTime;
    private NMEventType eventType;
    private short subEventType;
    private int neType;
    private int mocid;
    private String manageredObjectClass;
    private NMObjectInstance manageredObjectInstance;
    private String logicMoc;
    private NMObjectInstance logicMoi;
    private NMProbableCause probableCause;
    private String specificProblems;
    private NMSeverity perceivedSeverity;
    private NMSeverity origSeverity;
    private NMTrendIndication trendIndication;
    private String nmsname;
    private String additionalText;
    private String notificationIdentitier;
    private String shortname;
    private boolean isAcked;
    private String proposedRepairActions;
    private boolean backedUpStatus;
    private String backUpObject;
    private String thresholdInfo;
    private String correlatedNotifications;
    private String stateChangeDefinition;
    private String additionalInfomation;
    private Date emsTime;
    private Date neTime;
    private Long agentAlmId;
    private String almInsertTime;
    private String domainid;
    private String alarmKey;
    private NMAttributes monitoredAttributes;

    public NMAlarm() {
    }

    /** Reads an <alarm> element (see the form above). */
    public NMAlarm(Element e) {
        eventTime = date(e.getChildTextTrim("eventTime"));
        String s = e.getChildTextTrim("eventType");
        eventType = s == null ? null : new NMEventType(Short.parseShort(s));
        s = e.getChildTextTrim("subEventType");
        subEventType = s == null ? 0 : Short.parseShort(s);
        s = e.getChildTextTrim("neType");
        neType = s == null ? 0 : Integer.parseInt(s);
        s = e.getChildTextTrim("mocid");
        mocid = s == null ? 0 : Integer.parseInt(s);
        manageredObjectClass = e.getChildText("managedObjectClass");
        s = e.getChildText("managedObjectInstance");
        manageredObjectInstance = s == null ? null : new NMObjectInstance(s);
        logicMoc = e.getChildText("logicMoc");
        s = e.getChildText("logicMoi");
        logicMoi = s == null ? null : new NMObjectInstance(s);
        s = e.getChildTextTrim("probableCause");
        probableCause = s == null ? null : new NMProbableCause(Short.parseShort(s));
        specificProblems = e.getChildText("specificProblems");
        s = e.getChildTextTrim("perceivedSeverity");
        perceivedSeverity = s == null ? null : new NMSeverity(Byte.parseByte(s));
        s = e.getChildTextTrim("origSeverity");
        origSeverity = s == null ? perceivedSeverity : new NMSeverity(Byte.parseByte(s));
        s = e.getChildTextTrim("trendIndication");
        trendIndication = s == null ? null : new NMTrendIndication(Byte.parseByte(s));
        nmsname = e.getChildText("nmsname");
        additionalText = e.getChildText("additionalText");
        notificationIdentitier = e.getChildText("notificationIdentifier");
        shortname = e.getChildText("shortname");
        isAcked = Boolean.parseBoolean(e.getChildTextTrim("acked"));
        proposedRepairActions = e.getChildText("proposedRepairActions");
        backedUpStatus = Boolean.parseBoolean(e.getChildTextTrim("backedUpStatus"));
        backUpObject = e.getChildText("backUpObject");
        thresholdInfo = e.getChildText("thresholdInfo");
        correlatedNotifications = e.getChildText("correlatedNotifications");
        stateChangeDefinition = e.getChildText("stateChangeDefinition");
        additionalInfomation = e.getChildText("additionalInformation");
        emsTime = date(e.getChildTextTrim("emsTime"));
        neTime = date(e.getChildTextTrim("neTime"));
        s = e.getChildTextTrim("agentAlmId");
        agentAlmId = s == null ? null : Long.valueOf(s);
        almInsertTime = e.getChildText("almInsertTime");
        domainid = e.getChildText("domainid");
        alarmKey = e.getChildText("alarmKey");
        Element attrs = e.getChild("attributes");
        if (attrs != null) {
            Hashtable table = new Hashtable();
            for (Iterator it = attrs.getChildren("attr").iterator(); it.hasNext();) {
                Element a = (Element) it.next();
                table.put(a.getAttributeValue("name"), "AGENT_ALM_ID".equals(a.getAttributeValue("name")) ? (Object) Long.valueOf(a.getAttributeValue("value")) : a.getAttributeValue("value"));
            }
            monitoredAttributes = new NMAttributes();
            monitoredAttributes.setAttributes(table);
        }
    }

    /** The <alarm> element NMAlarm(Element) reads back. */
    public Element toElement() {
        Element e = new Element("alarm");
        add(e, "eventTime", eventTime == null ? null : String.valueOf(eventTime.getTime()));
        add(e, "eventType", eventType == null ? null : String.valueOf(eventType.getType()));
        add(e, "subEventType", String.valueOf(subEventType));
        add(e, "neType", String.valueOf(neType));
        add(e, "mocid", String.valueOf(mocid));
        add(e, "managedObjectClass", manageredObjectClass);
        add(e, "managedObjectInstance", manageredObjectInstance == null ? null : manageredObjectInstance.toString());
        add(e, "logicMoc", logicMoc);
        add(e, "logicMoi", logicMoi == null ? null : logicMoi.toString());
        add(e, "probableCause", probableCause == null ? null : String.valueOf(probableCause.getProbableCause()));
        add(e, "specificProblems", specificProblems);
        add(e, "perceivedSeverity", perceivedSeverity == null ? null : String.valueOf(perceivedSeverity.getSeverity()));
        add(e, "origSeverity", origSeverity == null ? null : String.valueOf(origSeverity.getSeverity()));
        add(e, "trendIndication", trendIndication == null ? null : String.valueOf(trendIndication.getIndication()));
        add(e, "nmsname", nmsname);
        add(e, "additionalText", additionalText);
        add(e, "notificationIdentifier", notificationIdentitier);
        add(e, "shortname", shortname);
        add(e, "acked", String.valueOf(isAcked));
        add(e, "proposedRepairActions", proposedRepairActions);
        add(e, "backedUpStatus", String.valueOf(backedUpStatus));
        add(e, "backUpObject", backUpObject);
        add(e, "thresholdInfo", thresholdInfo);
        add(e, "correlatedNotifications", correlatedNotifications);
        add(e, "stateChangeDefinition", stateChangeDefinition);
        add(e, "additionalInformation", additionalInfomation);
        add(e, "emsTime", emsTime == null ? null : String.valueOf(emsTime.getTime()));
        add(e, "neTime", neTime == null ? null : String.valueOf(neTime.getTime()));
        add(e, "agentAlmId", agentAlmId == null ? null : agentAlmId.toString());
        add(e, "almInsertTime", almInsertTime);
        add(e, "domainid", domainid);
        add(e, "alarmKey", alarmKey);
        if (monitoredAttributes != null && monitoredAttributes.getAttributes() != null) {
            Element attrs = new Element("attributes");
            for (Iterator it = monitoredAttributes.getAttributes().entrySet().iterator(); it.hasNext();) {
                Map.Entry en = (Map.Entry) it.next();
                Element a = new Element("attr");
                a.setAttribute("name", String.valueOf(en.getKey()));
                a.setAttribute("value", String.valueOf(en.getValue()));
                attrs.addContent(a);
            }
            e.addContent(attrs);
        }
        return e;
    }

    /**
     * The agent is done with the alarm; code (NMEnum) says how. The stand-in sources keep no
     * record to delete, so this only logs it.
     */
    public static void deleteSrcAlarm(NMAlarm alarm, int code) {
        if (alarm != null) {
            logger.debug("source alarm done, code {}: {}", code, alarm.getManageredObjectInstance());
        }
    }

    private static void add(Element parent, String name, String value) {
        if (value != null) {
            Element c = new Element(name);
            c.setText(value);
            parent.addContent(c);
        }
    }

    private static Date date(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("bad alarm time: " + s, ex);
        }
    }

    /** The specificProblems text before "@#~BEGIN". */
    public String getRealSpecificProblems() {
        return SpUtils.getReadSpFromOrgSp(specificProblems);
    }

    /** The specificProblems text after "@#~BEGIN" ("null" if none). */
    public String getSpOtherInfo() {
        return SpUtils.getOtherInfoFromOrgSp(specificProblems);
    }

    /** The EMS serial number tagged in the other info. */
    public String getEmssn() {
        return SpUtils.getEMSSN(getSpOtherInfo());
    }

    @Override
    public String toString() {
        return new XMLOutputter(Format.getCompactFormat()).outputString(toElement());
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public NMEventType getEventType() {
        return eventType;
    }

    public void setEventType(NMEventType eventType) {
        this.eventType = eventType;
    }

    public short getSubEventType() {
        return subEventType;
    }

    public int getNeType() {
        return neType;
    }

    public void setNeType(int neType) {
        this.neType = neType;
    }

    public int getMocid() {
        return mocid;
    }

    public void setMocid(int mocid) {
        this.mocid = mocid;
    }

    public String getManageredObjectClass() {
        return manageredObjectClass;
    }

    public void setManageredObjectClass(String manageredObjectClass) {
        this.manageredObjectClass = manageredObjectClass;
    }

    public NMObjectInstance getManageredObjectInstance() {
        return manageredObjectInstance;
    }

    public void setManageredObjectInstance(NMObjectInstance manageredObjectInstance) {
        this.manageredObjectInstance = manageredObjectInstance;
    }

    public String getLogicMoc() {
        return logicMoc;
    }

    public NMObjectInstance getLogicMoi() {
        return logicMoi;
    }

    public NMProbableCause getProbableCause() {
        return probableCause;
    }

    public void setProbableCause(NMProbableCause probableCause) {
        this.probableCause = probableCause;
    }

    public String getSpecificProblems() {
        return specificProblems;
    }

    public void setSpecificProblems(String specificProblems) {
        this.specificProblems = specificProblems;
    }

    public NMSeverity getPerceivedSeverity() {
        return perceivedSeverity;
    }

    public void setPerceivedSeverity(NMSeverity perceivedSeverity) {
        this.perceivedSeverity = perceivedSeverity;
    }

    public NMSeverity getOrigSeverity() {
        return origSeverity;
    }

    public void setOrigSeverity(NMSeverity origSeverity) {
        this.origSeverity = origSeverity;
    }

    public NMTrendIndication getTrendIndication() {
        return trendIndication;
    }

    public String getNmsname() {
        return nmsname;
    }

    public void setNmsname(String nmsname) {
        this.nmsname = nmsname;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getNotificationIdentitier() {
        return notificationIdentitier;
    }

    public void setNotificationIdentitier(String notificationIdentitier) {
        this.notificationIdentitier = notificationIdentitier;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public boolean getIsAcked() {
        return isAcked;
    }

    public String getProposedRepairActions() {
        return proposedRepairActions;
    }

    public void setProposedRepairActions(String proposedRepairActions) {
        this.proposedRepairActions = proposedRepairActions;
    }

    public boolean getBackedUpStatus() {
        return backedUpStatus;
    }

    public String getBackUpObject() {
        return backUpObject;
    }

    public String getThresholdInfo() {
        return thresholdInfo;
    }

    public String getCorrelatedNotifications() {
        return correlatedNotifications;
    }

    public String getStateChangeDefinition() {
        return stateChangeDefinition;
    }

    public String getAdditionalInfomation() {
        return additionalInfomation;
    }

    public Date getEmsTime() {
        return emsTime;
    }

    public void setEmsTime(Date emsTime) {
        this.emsTime = emsTime;
    }

    public Date getNeTime() {
        return neTime;
    }

    public void setNeTime(Date neTime) {
        this.neTime = neTime;
    }

    public Long getAgentAlmId() {
        return agentAlmId;
    }

    public void setAgentAlmId(Long agentAlmId) {
        this.agentAlmId = agentAlmId;
    }

    public String getAlmInsertTime() {
        return almInsertTime;
    }

    public void setAlmInsertTime(String almInsertTime) {
        this.almInsertTime = almInsertTime;
    }

    public String getDomainid() {
        return domainid;
    }

    public void setDomainid(String domainid) {
        this.domainid = domainid;
    }

    public String getAlarmKey() {
        return alarmKey;
    }

    public void setAlarmKey(String alarmKey) {
        this.alarmKey = alarmKey;
    }

    public NMAttributes getMonitoredAttributes() {
        return monitoredAttributes;
    }

    public void setMonitoredAttributes(NMAttributes monitoredAttributes) {
        this.monitoredAttributes = monitoredAttributes;
    }
}
