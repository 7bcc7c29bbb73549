package com.talrivex.agent.sync;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;

public class SyncOrb extends Thread {

    /**
     * This is the orb that we start up
     */
    private org.omg.CORBA.ORB orb;

    public SyncOrb() {
    }

    /**
     * Activates the servant under the given name and starts the orb thread.
     */
    public SyncOrb(ORB orb, POA poa, POAManager poa_manager,SyncAgentImpl servant,String poaName) {
	this.orb = orb;


	try {
        //以名称作为对象id
        byte[] managerId = poaName.getBytes();

		poa.activate_object_with_id(managerId, servant);
        //激活POAManager
		poa_manager.activate();
		//启动ORB线程
	    this.start();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * The body of the thread, starts of orb's run method
     */
    public void run() {
	try {
	    // orb.run blocks until the ORB shuts down, so the message below prints only after that.
	    this.orb.run();
	    System.out.println("orb run...");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
