// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: a managed object's DN, "/key=value/key=value..." (e.g. "/Ems=E1/ManagedElement=NE1").
// getRDN() is the DN parsed into an ordered, live Map (null if the text is not of that form);
// toString() and getRdn() give the DN, rebuilt from that Map, so edits to it show.
package com.talrivex.common.alarm;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NMObjectInstance {

    private String dn;
    private Map<String, String> rdn;

    public NMObjectInstance() {
    }

    public NMObjectInstance(String dn) {
        setRDN(dn);
    }

    public void setRDN(String dn) {
        this.dn = dn;
        this.rdn = parse(dn);
    }

    public Map<String, String> getRDN() {
        return rdn;
    }

    public String getRdn() {
        if (rdn == null) {
            return dn;
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = rdn.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            if (sb.length() > 0 || dn.startsWith("/")) {
                sb.append('/');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getRdn();
    }

    /** Splits at '/'; a part without '=' belongs to the value before it. Null if that fails. */
    private static Map<String, String> parse(String dn) {
        if (dn == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        String key = null;
        String[] parts = (dn.startsWith("/") ? dn.substring(1) : dn).split("/", -1);
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0 && !map.containsKey(part.substring(0, eq))) {
                key = part.substring(0, eq);
                map.put(key, part.substring(eq + 1));
            } else if (key != null) {
                map.put(key, map.get(key) + "/" + part);
            } else {
                return null;
            }
        }
        return map;
    }
}
