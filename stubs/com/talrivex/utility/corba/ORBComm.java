// Stand-in for the maker's utility library (com.talrivex.utility.corba), not served by any registry:
// keeps the process ORB and finds notification channels by id. The ORB is JacORB: the ORB class
// name the Agent sets for VisiBroker (com.inprise.vbroker.orb.ORB) is passed on as JacORB's
// org.jacorb.orb.ORB, which is final and so cannot be subclassed under VisiBroker's name (the
// singleton class can be: see com.inprise.vbroker.orb.ORBSingleton).
// Naming root: first line of ./ns.ior, else /Nameserv/corbaloc of config.xml (GB2312), else the
// ORB's "NameService" initial reference.
// The EventChannelFactory is looked up in naming under the name JacORB's notification service
// registers (-registerName, or the properties jacorb.notification.register_name.id/.kind);
// "NotificationService" when no id is given.
package com.talrivex.utility.corba;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;

import com.talrivex.utility.xml.XMLProperties;

public class ORBComm {

    private static final String ORB_CLASS = "org.omg.CORBA.ORBClass";
    private static final String VBROKER_ORB = "com.inprise.vbroker.orb.ORB";

    private static ORB orb;
    private static Properties props = new Properties();

    public static synchronized void initORB(String[] args, Properties p) {
        props = new Properties();
        props.putAll(p);
        if (VBROKER_ORB.equals(props.getProperty(ORB_CLASS))) {
            props.setProperty(ORB_CLASS, "org.jacorb.orb.ORB");
        }
        orb = ORB.init(args, props);
    }

    /** The process ORB; made with the last properties if initORB was not called (tools run alone). */
    public static synchronized ORB getORB() {
        if (orb == null) {
            orb = ORB.init(new String[0], props);
        }
        return orb;
    }

    /** The notification channel with this id, from the factory bound in the naming service. */
    public static EventChannel getEventChan(int id) throws IOException, UserException {
        ORB o = getORB();
        NamingContextExt root = NamingContextExtHelper.narrow(namingRoot(o));
        NameComponent[] name = { new NameComponent(
                props.getProperty("jacorb.notification.register_name.id", "NotificationService"),
                props.getProperty("jacorb.notification.register_name.kind", "")) };
        return EventChannelFactoryHelper.narrow(root.resolve(name)).get_event_channel(id);
    }

    private static org.omg.CORBA.Object namingRoot(ORB o) throws IOException, UserException {
        File ior = new File("ns.ior");
        if (ior.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(ior))) {
                return o.string_to_object(br.readLine());
            }
        }
        String url = new XMLProperties("config.xml", "GB2312").getProperty("/Nameserv/corbaloc");
        return url != null ? o.string_to_object(url) : o.resolve_initial_references("NameService");
    }
}
