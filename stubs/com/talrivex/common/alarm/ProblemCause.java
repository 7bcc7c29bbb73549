// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: the stored alarm ("PC"). toPcObjString()/toString() give its ';'-separated form and
// ProblemCause(String) reads it back ("null" = no value, times in epoch ms, ';' inside a text
// breaks it), fields in this order:
//   0 pcId;curAlarmId;eventType;mocid;neType;managedObjectClass;objectInstance(DN);probableCause;
//   8 specificProblems;perceivedSeverity;lastUpdateTime;state;dischargedTime;ownedBy;ownedTime;ttId;
//   16 logicMoc;logicMoi;acked;isAttention;isOwned;owner;nmsname;moiType;origSeverity;inmsSeverity;
//   26 subEventType;compressCount;specId;clearPerson;agentAlmId;occurTime;shortname;insertTime;
//   34 moiId;alarmKey;almInsertTime;domainid;emsTime;neTime
// Missing trailing fields keep their defaults. toStruct(orb) gives the event pushed to the
// notification channel: name "inms", domain "alarm", type "problemcause", one filterable property
// per field (tPc column names), the ';' form as body; text as GB2312 bytes in ISO-8859-1 chars.
package com.talrivex.common.alarm;

import com.talrivex.common.tags.SpUtils;

import java.util.Date;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;

@SuppressWarnings("rawtypes")
public class ProblemCause {

    private long pcId;
    private long curAlarmId;
    private NMEventType eventType;
    private int mocid;
    private int neType;
    private String manageredObjectClass;
    private NMObjectInstance nmObjectInstance;
    private NMProbableCause problemCause;
    private String specificProblems;
    private NMSeverity perceivedSverity;
    private Date lastUpdateTime;
    private byte state;
    private Date dischargedTime;
    private short ownedBy;
    private Date ownedTime;
    private String ttId;
    private String logicMoc;
    private NMObjectInstance logicMoi;
    private boolean acked;
    private boolean isAttention;
    private boolean isOwned;
    private String owner;
    private String nmsname;
    private String moiType;
    private NMSeverity origSeverity;
    private NMSeverity inmsSeverity;
    private short subEventType;
    private int compressCount;
    private int specId;
    private String clearPerson;
    private Long agentAlmId;
    private Date occurTime;
    private String shortname;
    private Date insertTime;
    private String moiId;
    private String alarmKey;
    private String almInsertTime;
    private String domainid;
    private Date emsTime;
    private Date neTime;
    private final Vector customerInfo = new Vector();

    public ProblemCause() {
    }

    /** Reads the ';'-separated form (see above). */
    public ProblemCause(String s) {
        String[] f = s.split(";", -1);
        int n = f.length;
        pcId = n > 0 ? Long.parseLong(f[0].trim()) : 0;
        curAlarmId = n > 1 ? Long.parseLong(f[1].trim()) : 0;
        eventType = n > 2 && val(f[2]) != null ? new NMEventType(Short.parseShort(f[2].trim())) : null;
        mocid = n > 3 ? Integer.parseInt(f[3].trim()) : 0;
        neType = n > 4 ? Integer.parseInt(f[4].trim()) : 0;
        manageredObjectClass = n > 5 ? val(f[5]) : null;
        nmObjectInstance = n > 6 ? moi(f[6]) : null;
        problemCause = n > 7 && val(f[7]) != null ? new NMProbableCause(Short.parseShort(f[7].trim())) : null;
        specificProblems = n > 8 ? val(f[8]) : null;
        perceivedSverity = n > 9 ? severity(f[9]) : null;
        lastUpdateTime = n > 10 ? date(f[10]) : null;
        state = n > 11 ? Byte.parseByte(f[11].trim()) : 0;
        dischargedTime = n > 12 ? date(f[12]) : null;
        ownedBy = n > 13 ? Short.parseShort(f[13].trim()) : 0;
        ownedTime = n > 14 ? date(f[14]) : null;
        ttId = n > 15 ? val(f[15]) : null;
        logicMoc = n > 16 ? val(f[16]) : null;
        logicMoi = n > 17 ? moi(f[17]) : null;
        acked = n > 18 && Boolean.parseBoolean(f[18].trim());
        isAttention = n > 19 && Boolean.parseBoolean(f[19].trim());
        isOwned = n > 20 && Boolean.parseBoolean(f[20].trim());
        owner = n > 21 ? val(f[21]) : null;
        nmsname = n > 22 ? val(f[22]) : null;
        moiType = n > 23 ? val(f[23]) : null;
        origSeverity = n > 24 ? severity(f[24]) : null;
        inmsSeverity = n > 25 ? severity(f[25]) : null;
        subEventType = n > 26 ? Short.parseShort(f[26].trim()) : 0;
        compressCount = n > 27 ? Integer.parseInt(f[27].trim()) : 0;
        specId = n > 28 ? Integer.parseInt(f[28].trim()) : 0;
        clearPerson = n > 29 ? val(f[29]) : null;
        agentAlmId = n > 30 && val(f[30]) != null ? Long.valueOf(f[30].trim()) : null;
        occurTime = n > 31 ? date(f[31]) : null;
        shortname = n > 32 ? val(f[32]) : null;
        insertTime = n > 33 ? date(f[33]) : null;
        moiId = n > 34 ? val(f[34]) : null;
        alarmKey = n > 35 ? val(f[35]) : null;
        almInsertTime = n > 36 ? val(f[36]) : null;
        domainid = n > 37 ? val(f[37]) : null;
        emsTime = n > 38 ? date(f[38]) : null;
        neTime = n > 39 ? date(f[39]) : null;
    }

    private static String val(String s) {
        return "null".equals(s) ? null : s;
    }

    private static NMObjectInstance moi(String s) {
        return val(s) == null ? null : new NMObjectInstance(s);
    }

    private static NMSeverity severity(String s) {
        return val(s) == null || s.trim().isEmpty() ? null : new NMSeverity(Byte.parseByte(s.trim()));
    }

    private static Date date(String s) {
        return val(s) == null || s.trim().isEmpty() ? null : new Date(Long.parseLong(s.trim()));
    }

    /** The ';'-separated form ProblemCause(String) reads. */
    public String toPcObjString() {
        Object[] f = {pcId, curAlarmId, eventType == null ? null : eventType.getType(), mocid, neType,
            manageredObjectClass, nmObjectInstance, problemCause == null ? null : problemCause.getProbableCause(),
            specificProblems, perceivedSverity == null ? null : perceivedSverity.getSeverity(),
            ms(lastUpdateTime), state, ms(dischargedTime), ownedBy, ms(ownedTime), ttId, logicMoc, logicMoi,
            acked, isAttention, isOwned, owner, nmsname, moiType,
            origSeverity == null ? null : origSeverity.getSeverity(),
            inmsSeverity == null ? null : inmsSeverity.getSeverity(), subEventType, compressCount, specId,
            clearPerson, agentAlmId, ms(occurTime), shortname, ms(insertTime), moiId, alarmKey, almInsertTime,
            domainid, ms(emsTime), ms(neTime)};
        StringBuilder sb = new StringBuilder();
        for (Object o : f) {
            sb.append(o).append(';');
        }
        return sb.toString();
    }

    private static Long ms(Date d) {
        return d == null ? null : d.getTime();
    }

    @Override
    public String toString() {
        return toPcObjString();
    }

    /** The notification event for this alarm (see above); null if it can't be built. */
    public StructuredEvent toStruct(ORB orb) {
        try {
            Property[] vh = {new Property("counter", orb.create_any())};
            vh[0].value.insert_string("counter");
            EventHeader header = new EventHeader(new FixedEventHeader(new EventType("alarm", "problemcause"), "inms"), vh);
            Object[] f = {"Pc_Id", pcId, "Current_Alarm_Id", curAlarmId,
                "Event_Type", eventType == null ? (short) 0 : eventType.getType(), "Ne_Type", neType,
                "nMocId", mocid, "cMocSourceName", manageredObjectClass, "cMoiName", nmObjectInstance,
                "cMoiShortName", shortname,
                "Probable_Cause", problemCause == null ? (short) 0 : problemCause.getProbableCause(),
                "Specific_Problems", specificProblems,
                "Perceived_Severity", perceivedSverity == null ? (short) 0 : (short) perceivedSverity.getSeverity(),
                "Last_Update_Time", time(lastUpdateTime), "State", (short) state,
                "Discharged_Time", time(dischargedTime), "Acked", acked, "IsAttention", isAttention,
                "IsOwned", isOwned, "Owned_By", ownedBy, "Owned_Time", time(ownedTime), "Tt_Id", ttId,
                "Source_Nms_Name", nmsname,
                "Orig_Severity", origSeverity == null ? (short) 0 : (short) origSeverity.getSeverity(),
                "Inms_Severity", inmsSeverity == null ? (short) 0 : (short) inmsSeverity.getSeverity(),
                "dOccurDate", time(occurTime), "nSubTypeId", subEventType, "nCompressCount", compressCount,
                "dInsertTime", time(insertTime), "cClearPerson", clearPerson};
            Property[] props = new Property[f.length / 2];
            for (int i = 0; i < props.length; i++) {
                Object v = f[2 * i + 1];
                Any a = orb.create_any();
                if (v instanceof Long) {
                    a.insert_longlong((Long) v);
                } else if (v instanceof Integer) {
                    a.insert_long((Integer) v);
                } else if (v instanceof Short) {
                    a.insert_short((Short) v);
                } else if (v instanceof Boolean) {
                    a.insert_boolean((Boolean) v);
                } else {
                    a.insert_string(gb(v == null ? "" : v.toString()));
                }
                props[i] = new Property((String) f[2 * i], a);
            }
            Any body = orb.create_any();
            body.insert_string(gb(toPcObjString()));
            return new StructuredEvent(header, props, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static long time(Date d) {
        return d == null ? 0L : d.getTime();
    }

    private static String gb(String s) throws java.io.UnsupportedEncodingException {
        return new String(s.getBytes("GB2312"), "ISO-8859-1");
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

    /** Customer (user) ids the alarm concerns; nothing fills it here. */
    public Vector getCustomerInfo() {
        return customerInfo;
    }

    public boolean getIsAttention() {
        return isAttention;
    }

    public String getMOIID() {
        return moiId;
    }

    public int getSpecId() {
        return specId;
    }

    public void setttId(String ttId) {
        this.ttId = ttId;
    }

    public long getpcId() {
        return pcId;
    }

    public void setpcId(long pcId) {
        this.pcId = pcId;
    }

    public long getcurAlarmId() {
        return curAlarmId;
    }

    public void setcurAlarmId(long curAlarmId) {
        this.curAlarmId = curAlarmId;
    }

    public NMEventType getEventType() {
        return eventType;
    }

    public void setEventType(NMEventType eventType) {
        this.eventType = eventType;
    }

    public int getMocid() {
        return mocid;
    }

    public void setMocid(int mocid) {
        this.mocid = mocid;
    }

    public int getneType() {
        return neType;
    }

    public void setneType(int neType) {
        this.neType = neType;
    }

    public String getManageredObjectClass() {
        return manageredObjectClass;
    }

    public void setManageredObjectClass(String manageredObjectClass) {
        this.manageredObjectClass = manageredObjectClass;
    }

    public NMObjectInstance getNMObjectInstance() {
        return nmObjectInstance;
    }

    public void setNMObjectInstance(NMObjectInstance nmObjectInstance) {
        this.nmObjectInstance = nmObjectInstance;
    }

    public NMProbableCause getproblemCause() {
        return problemCause;
    }

    public void setproblemCause(NMProbableCause problemCause) {
        this.problemCause = problemCause;
    }

    public String getspecificProblems() {
        return specificProblems;
    }

    public void setspecificProblems(String specificProblems) {
        this.specificProblems = specificProblems;
    }

    public NMSeverity getperceivedSverity() {
        return perceivedSverity;
    }

    public void setperceivedSverity(NMSeverity perceivedSverity) {
        this.perceivedSverity = perceivedSverity;
    }

    public Date getlastUpdateTime() {
        return lastUpdateTime;
    }

    public void setlastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public byte getstate() {
        return state;
    }

    public void setstate(byte state) {
        this.state = state;
    }

    public Date getdischargedTime() {
        return dischargedTime;
    }

    public void setdischargedTime(Date dischargedTime) {
        this.dischargedTime = dischargedTime;
    }

    public short getownedBy() {
        return ownedBy;
    }

    public void setownedBy(short ownedBy) {
        this.ownedBy = ownedBy;
    }

    public Date getownedTime() {
        return ownedTime;
    }

    public void setownedTime(Date ownedTime) {
        this.ownedTime = ownedTime;
    }

    public String getLogicMoc() {
        return logicMoc;
    }

    public void setLogicMoc(String logicMoc) {
        this.logicMoc = logicMoc;
    }

    public NMObjectInstance getLogicMoi() {
        return logicMoi;
    }

    public void setLogicMoi(NMObjectInstance logicMoi) {
        this.logicMoi = logicMoi;
    }

    public boolean getAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getNmsname() {
        return nmsname;
    }

    public void setNmsname(String nmsname) {
        this.nmsname = nmsname;
    }

    public String getMoiType() {
        return moiType;
    }

    public void setMoiType(String moiType) {
        this.moiType = moiType;
    }

    public NMSeverity getOrigSeverity() {
        return origSeverity;
    }

    public void setOrigSeverity(NMSeverity origSeverity) {
        this.origSeverity = origSeverity;
    }

    public NMSeverity getInmsSeverity() {
        return inmsSeverity;
    }

    public void setInmsSeverity(NMSeverity inmsSeverity) {
        this.inmsSeverity = inmsSeverity;
    }

    public short getSubEventType() {
        return subEventType;
    }

    public void setSubEventType(short subEventType) {
        this.subEventType = subEventType;
    }

    public int getCompressCount() {
        return compressCount;
    }

    public void setCompressCount(int compressCount) {
        this.compressCount = compressCount;
    }

    public String getClearPerson() {
        return clearPerson;
    }

    public void setClearPerson(String clearPerson) {
        this.clearPerson = clearPerson;
    }

    public Long getAgentAlmId() {
        return agentAlmId;
    }

    public void setAgentAlmId(Long agentAlmId) {
        this.agentAlmId = agentAlmId;
    }

    public Date getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public String getAlarmKey() {
        return alarmKey;
    }

    public void setAlarmKey(String alarmKey) {
        this.alarmKey = alarmKey;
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
}
