// Stand-in for the maker's socket backend server of the BS edition (002's socket.SocketInterfaceWrap,
// SocketUtil and support.ProtocolDeal talk to it), not served by any registry. It speaks their
// protocol: each message is one XML element MESSAGE, its fields as attributes, ended by a NUL byte;
// requests come in the JVM's default charset, replies go out in GB2312 (the agent's default
// /socket/remoteCharset). A reply carries DEAL_TYPE, RESULT_FLAG ("0" = done), ERROR_DES and
// SERVER_ID, plus <CONTENT .../> rows for ExecuteSql. The sync requests (SyncAgentAlarm,
// SyncAgentRule, SyncAgentNeMap) are answered as a stream: a reply, then messages of up to 100
// <CONTENT> rows each acknowledged by the agent, then an EndSync message, acknowledged too.
// Answers come from the backend database (MariaDB 127.0.0.1:3307 inms, agent/agent): GetAlarmPcID
// reserves a block through pGetSeq('tSeqAlarm') as the database path does; current alarms are
// NT_BASE_ALARM rows of the EMS names; rules are active T_RELATE rows of the domain (iDomainId or
// a T_RULE_ATT type 205 row) and device types; ExecuteSql runs only the agent's T_NE_LIBRARY query;
// StatisticRuleMatch rows go to T_RULE_STATISTIC. A NULL number is sent as 0, a NULL text not at
// all. The alarm messages (AddAlarm, ModifyAlarm, ConfirmAlarm, DelAlarm) run the procedures the
// database path calls for the same change (SEND), their attributes as its arguments ("" as NULL);
// RESULT_FLAG is the procedure's status, or 14002 for an AddAlarm whose ID (PC_ID) is current.
// Usage: SocketBackend [host port | config.xml] (default: /socket/host and /socket/port of
// config.xml, else 127.0.0.1:6601).
package com.talrivex.stubs;

import com.talrivex.utility.xml.XMLProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketBackend extends Thread {

    // Written to ./log/sbk.log by the agent's logback.xml.
    private static final Logger log = LoggerFactory.getLogger("agent.sbk");
    private static final Pattern NE_LIBRARY_SQL = Pattern.compile("SELECT S_NE_NAME AS NE_NAME, I_DATA_DOMAIN_ID AS DOMAIN_ID"
            + " FROM T_NE_LIBRARY WHERE S_EMS_NAME = '(.*)'");
    private static final String ALARMS = "select a.PC_ID I_PC_ID, a.ALARM_ID I_ALARM_ID, a.LAST_UPDATE_TIME D_UPDATE_TIME,"
            + " a.EMS_ALARM_TIME D_EMS_ALARM_TIME, a.NE_ALARM_TIME D_NE_ALARM_TIME, a.EVENT_ID S_EVENT_TYPE,"
            + " a.DEV_TYPE I_DEV_TYPE, a.OBJ_TYPE I_OBJECT_TYPE, b.ALARM_UNIQUE S_ALARM_UNIQUE, a.PROB_CAUSE S_PROB_CAUSE,"
            + " a.ALARM_LEVEL I_ALARM_LEVEL, a.OBJECT_NAME S_OBJECT_NAME, a.USER_EMS_NAME S_VD_EMS_NAME,"
            + " a.COMPRESS_COUNT I_COMPRESS_COUNT, a.COMFIRM_FLAG I_CONFIRM_FLAG"
            + " from NT_BASE_ALARM a join NT_BASE_ALARM_EXT b on a.ALARM_ID = b.ALARM_ID where a.USER_EMS_NAME in ";
    private static final String RULES = "select r.*, r.I_TYPE_TIME TIME_TYPE from T_RELATE r"
            + " left join T_RULE_ATT t on t.I_RULE_ID = r.Relate_Id and t.I_ATTR_TYPE = 205"
            + " where r.nIsActive = 1 and (r.iDomainId = ? or t.S_ATTR_VALUE = ?) and r.NDevType in ";
    private static final String NE_MAP = "select C_NE_NAME, C_NE_MODEL, C_NE_ID_OLD, C_NE_ID_AUTO, C_EMS_NAME_OLD"
            + " from T_NE_MAP where C_EMS_NAME in ";

    /** Per alarm message: the procedure, then the attributes bound after its OUT status. */
    private static final Map<String, String[]> SEND = Map.of(
            "AddAlarm", new String[] {"SP_AddCommonAlarm3", "USER_EMS_NAME", "DEV_TYPE", "TN_DOMAIN_ID", "NOTICE_TYPE",
                "ALARM_TYPE", "OBJ_TYPE", "OBJ_ID", "NE_ALARM_TIME", "EMS_ALARM_TIME", "COLLECT_TIME", "SYSTEM_TIME",
                "ALARM_LEVEL", "PROB_CAUSE", "ID", "OBJ_NAME", "DETAIL_CAUSE", "ADD_INFO", "CONFIRMER", "CONFIRM_TIME",
                "CONFIRM_FLAG", "COMPRESS_COUNT", "DATA_SRC", "REMARK", "VD_ALARM_ID", "COLLECTOR_NAME", "TIMESLOT",
                "ASPECT_MANAGE_TYPE", "ASPECT_MANAGE_SUBTYPE", "EMS_PROB_CAUSE", "CIRCUIT_BANDWIDTH", "MASK_FLAG",
                "ADD_TEXT", "ALARM_UNIQUE", "REPAIR_ACTIONS"},
            "ModifyAlarm", new String[] {"SP_ModifyRepeatAlarm", "ID", "PROB_CAUSE", "COMPRESS_COUNT"},
            "ConfirmAlarm", new String[] {"SP_ConfirmBaseAlarmByCollector", "ID", "CONFIRM_TIME", "CONFIRM_SN", "CONFIRM_CAUSE"},
            "DelAlarm", new String[] {"SP_CleanBaseAlarm2", "ID", "CLEAR_TYPE", "CLR_CONFIRMER_ID", "NE_CLEAR_TIME",
                "EMS_CLEAR_TIME", "COLLECTOR_CLEAR_TIME", "ALARM_TYPE", "REMARK", "CLEAR_AFTER_CONFIRM"});

    private final ServerSocket server;

    /** Listens on host:port (port 0: a free port, see getPort); start() serves each connection. */
    public SocketBackend(String host, int port) throws IOException {
        super("SocketBackend");
        setDaemon(true);
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        log.info("socket backend listens on {}", server.getLocalSocketAddress());
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s), "SocketBackend-" + s.getPort()).start();
            } catch (IOException e) {
                log.error("accept failed", e);
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 6601;
        if (args.length == 2) {
            host = args[0];
            port = Integer.parseInt(args[1]);
        } else {
            XMLProperties conf = new XMLProperties(args.length == 1 ? args[0] : "config.xml", "GB2312");
            host = conf.getProperty("/socket/host") == null ? host : conf.getProperty("/socket/host");
            port = conf.getProperty("/socket/port") == null ? port : Integer.parseInt(conf.getProperty("/socket/port"));
        }
        new SocketBackend(host, port).run();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream();
                Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3307/inms", "agent", "agent")) {
            String text;
            while ((text = read(in)) != null) {
                if (text.isEmpty()) {
                    continue;
                }
                Element req = new SAXBuilder().build(new StringReader(text)).getRootElement();
                try {
                    answer(req, in, out, db);
                } catch (SQLException e) {
                    log.error("request " + text + " failed", e);
                    send(out, reply(req.getAttributeValue("TYPE"), "1", String.valueOf(e.getMessage())));
                }
            }
        } catch (Exception e) {
            log.error("connection " + socket.getRemoteSocketAddress() + " ended", e);
        }
    }

    private void answer(Element req, InputStream in, OutputStream out, Connection db) throws Exception {
        String type = req.getAttributeValue("TYPE");
        log.info("request {}", req.getAttributes());
        if ("Login".equals(type)) {
            boolean named = req.getAttributeValue("USER_NAME") != null && !req.getAttributeValue("USER_NAME").isEmpty();
            send(out, reply(type, named ? "0" : "1", named ? "" : "no USER_NAME"));
        } else if ("HEARTBEAT".equals(type)) {
            send(out, reply(type, db.isValid(5) ? "0" : "1", ""));
        } else if ("GetAlarmPcID".equals(type)) {
            try (CallableStatement cs = db.prepareCall("{call pGetSeq(?,?,?,?,?)}")) {
                cs.setString(1, "tSeqAlarm");
                for (int i = 2; i <= 5; i++) {
                    cs.registerOutParameter(i, Types.NUMERIC);
                }
                cs.execute();
                Element r = reply(type, cs.getInt(5) == 0 ? "0" : "1", "");
                r.setAttribute("I_CUR_ALARM_ID", String.valueOf(cs.getLong(2) + 1));
                r.setAttribute("I_INCREMENT", cs.getString(3));
                r.setAttribute("I_CACHE", cs.getString(4));
                send(out, r);
            }
        } else if ("SyncAgentAlarm".equals(type)) {
            List<String> ems = split(req.getAttributeValue("EMS_NAME"));
            stream(type, rows(db, ALARMS + marks(ems.size()), ems), in, out);
        } else if ("SyncAgentRule".equals(type)) {
            List<String> args = new ArrayList<String>(Arrays.asList(req.getAttributeValue("DOMAINID"), req.getAttributeValue("DOMAINID")));
            List<String> devTypes = split(req.getAttributeValue("DEVTYPE"));
            args.addAll(devTypes);
            stream(type, rows(db, RULES + marks(devTypes.size()) + " order by r.nPriority", args), in, out);
        } else if ("SyncAgentNeMap".equals(type)) {
            List<String> ems = split(req.getAttributeValue("EMS_NAME"));
            stream(type, rows(db, NE_MAP + marks(ems.size()), ems), in, out);
        } else if ("ExecuteSql".equals(type)) {
            Matcher m = NE_LIBRARY_SQL.matcher(String.valueOf(req.getAttributeValue("S_EXEC_SQL")));
            if (!m.matches()) {
                send(out, reply(type, "1", "SQL not allowed"));
                return;
            }
            Element r = reply(type, "0", "");
            r.setContent(rows(db, "select S_NE_NAME NE_NAME, I_DATA_DOMAIN_ID DOMAIN_ID from T_NE_LIBRARY where S_EMS_NAME = ?",
                    List.of(m.group(1))));
            send(out, r);
        } else if (SEND.containsKey(type)) {
            send(out, sendAlarm(type, req, db));
        } else if ("StatisticRuleMatch".equals(type)) {
            try (PreparedStatement ps = db.prepareStatement("insert into T_RULE_STATISTIC values (?,?,?,?)")) {
                ps.setString(1, req.getAttributeValue("I_RULE_ID"));
                ps.setString(2, req.getAttributeValue("I_DATA_DOMAIN_ID"));
                ps.setString(3, req.getAttributeValue("D_ANALYSIS_TIME"));
                ps.setString(4, req.getAttributeValue("I_ALARM_NUM"));
                ps.executeUpdate();
            }
            send(out, reply(type, "0", ""));
        } else {
            send(out, reply(type, "9998", "unknown TYPE"));
        }
    }

    private Element sendAlarm(String type, Element req, Connection db) throws SQLException {
        String[] call = SEND.get(type);
        if ("AddAlarm".equals(type) && !rows(db, "select PC_ID from NT_BASE_ALARM where PC_ID = ?",
                List.of(String.valueOf(req.getAttributeValue("ID")))).isEmpty()) {
            return reply(type, "14002", "PC_ID exists");
        }
        try (CallableStatement cs = db.prepareCall("{call " + call[0] + marks(call.length) + "}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            for (int i = 1; i < call.length; i++) {
                String v = req.getAttributeValue(call[i]);
                cs.setString(i + 1, v == null || v.isEmpty() ? null : v);
            }
            cs.execute();
            int rc = cs.getInt(1);
            return reply(type, String.valueOf(rc), rc == 0 ? "" : "PC_ID not found");
        }
    }

    /** The reply, then the rows in messages of up to 100, then EndSync; each waits for the agent's ack. */
    private void stream(String type, List<Element> rows, InputStream in, OutputStream out) throws IOException {
        send(out, reply(type, "0", ""));
        for (int i = 0; i < rows.size(); i += 100) {
            Element msg = new Element("MESSAGE").setAttribute("TYPE", type);
            msg.setContent(new ArrayList<Element>(rows.subList(i, Math.min(i + 100, rows.size()))));
            send(out, msg);
            read(in);
        }
        send(out, new Element("MESSAGE").setAttribute("TYPE", "EndSync").setAttribute("DEAL_TYPE", type));
        read(in);
    }

    private Element reply(String type, String flag, String des) {
        return new Element("MESSAGE").setAttribute("TYPE", "DealAlarmResult").setAttribute("DEAL_TYPE", String.valueOf(type))
                .setAttribute("RESULT_FLAG", flag).setAttribute("ERROR_DES", des)
                .setAttribute("SERVER_ID", server.getInetAddress().getHostAddress() + ":" + getPort());
    }

    /** One <CONTENT> per row, an attribute per column label (upper-cased). */
    private static List<Element> rows(Connection db, String sql, List<String> args) throws SQLException {
        List<Element> rows = new ArrayList<Element>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                ps.setString(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Element row = new Element("CONTENT");
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        int t = md.getColumnType(c);
                        String v = t == Types.TIMESTAMP || t == Types.DATE ? format(sdf, rs.getTimestamp(c)) : rs.getString(c);
                        if (v == null && (t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT
                                || t == Types.DECIMAL || t == Types.NUMERIC)) {
                            v = "0";
                        }
                        if (v != null) {
                            row.setAttribute(md.getColumnLabel(c).toUpperCase(), v);
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static String format(SimpleDateFormat sdf, Timestamp t) {
        return t == null ? null : sdf.format(t);
    }

    /** A comma list as its trimmed items (at least one, maybe ""). */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        for (String s : String.valueOf(list).split(",")) {
            items.add(s.trim());
        }
        return items;
    }

    private static String marks(int n) {
        return "(" + String.join(",", java.util.Collections.nCopies(n, "?")) + ")";
    }

    private static void send(OutputStream out, Element msg) throws IOException {
        String text = new XMLOutputter(Format.getCompactFormat()).outputString(msg);
        log.info("reply {}", text.length() > 300 ? text.substring(0, 300) + "..." : text);
        out.write(text.getBytes("GB2312"));
        out.write(0);
        out.flush();
    }

    /** The next message up to its NUL, trimmed; null at the end of the stream. */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0) {
            buf.write(b);
        }
        if (b < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), Charset.defaultCharset()).trim();
    }
}
