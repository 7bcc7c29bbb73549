// Stand-in for VisiBroker's ORB singleton class (com.inprise.vbroker.orb), not served by any
// registry: the Agent names it in org.omg.CORBA.ORBSingletonClass, so it is JacORB's singleton
// under the VisiBroker name. (JacORB's own org.omg.CORBA.ORB.init() always makes
// org.jacorb.orb.ORBSingleton; this class serves an omgapi that honours the property.)
package com.inprise.vbroker.orb;

public class ORBSingleton extends org.jacorb.orb.ORBSingleton {
}
