/*
 * Obtains a structured push consumer proxy from a channel's default supplier admin, through which
 * this process pushes events. The four-argument constructor first tries to reuse a persisted proxy
 * id. On success it records that proxy's IOR in consumerIor<type>.txt. If reuse fails, it releases
 * the proxy recorded in that file, obtains a new one and records it. push_structured_event
 * delegates to the proxy, reconnect swaps in a new proxy, and disconnect releases the current one.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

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
import org.slf4j.Logger;

public class StructPushSupplierMgr {
	private static Logger cbolog = LogsMgr.CBO_LOG;
	/**
	 * Stays null if obtaining the proxy fails before narrowing, so push_structured_event and
	 * disconnect would then throw NullPointerException.
	 */
	StructuredProxyPushConsumer consumer;
	/**
	 * Set only by the four-argument constructor; otherwise it stays 0.
	 */
	int consumerProxyId;
	public StructPushSupplierMgr(EventChannel channel,ORB orb){
		try {
			SupplierAdmin admin = channel.default_supplier_admin();
			IntHolder proxy_id = new IntHolder();
			ProxyConsumer proxy = admin.obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, proxy_id);
			consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
			// A null supplier reference connects without registering a callback object.
			consumer.connect_structured_push_supplier(null);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (consumer != null) {
				consumer.disconnect_structured_push_consumer();
				cbolog.info("释放通道代理成功！！1");
			}
		}
	}
	public int getCosumerProxyId() {
		return consumerProxyId;
	}
	public StructPushSupplierMgr(EventChannel channel,ORB orb,int consumer_proxy_id,int type){
		//if file is not exist, create it.
		File f = new File("consumerIor"+type+".txt");
		if(!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			SupplierAdmin admin = channel.default_supplier_admin();
			IntHolder proxy_id = new IntHolder();
			proxy_id.value = consumer_proxy_id;
			ProxyConsumer proxy = null;
			try{
				// Throws when the admin no longer knows the id, which sends control to the
				// fallback below. On success proxy_id still holds the requested id.
				proxy = admin.get_proxy_consumer(consumer_proxy_id);
				consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
				String consumerIor = orb.object_to_string(consumer);
				cbolog.info("该代理号的通道连接成功："+consumerIor);
				FileWriter fileWriter;
				fileWriter = new FileWriter(f);
				PrintWriter writer = new PrintWriter(fileWriter);
				writer.write(consumerIor);
				writer.close();
			}
			catch(Exception e){ //代理号已经不再使用
				// A fresh holder, so obtain_notification_push_consumer can report the newly
				// assigned id.
				proxy_id = new IntHolder();
				FileReader fr = null;
				try {
					fr = new FileReader(f);
					BufferedReader br = new BufferedReader(fr);
					// Only the first line is read. An IOR left by an earlier run is disconnected
					// to free that proxy, and any failure is taken to mean there is nothing to
					// release.
					String consumerIor = br.readLine();
					cbolog.info(consumerIor);
					if(consumerIor != null)
					{
						org.omg.CORBA.Object consumerObj = orb.string_to_object(consumerIor);
						consumer = StructuredProxyPushConsumerHelper.narrow(consumerObj);
						consumer.disconnect_structured_push_consumer();
						cbolog.info("释放通道代理成功！！2");
					}
				}catch (Exception ee) {
					cbolog.info("该consumerIor不需要释放");
				}finally {
					if(fr != null) {
						try {
							fr.close();
						} catch (IOException ie) {
							ie.printStackTrace();
						}
					}
				}
				proxy = admin.obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, proxy_id);
				consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
				consumer.connect_structured_push_supplier(null);
				String consumerIor = orb.object_to_string(consumer);
				cbolog.info("重新获取代理号的通道连接成功："+consumerIor);
				FileWriter fileWriter = new FileWriter(f);
				PrintWriter writer = new PrintWriter(fileWriter);
				writer.write(consumerIor);
				writer.close();
			} //end of catch(Exception e) 重新获取代理号
			// For example, if id 12 is still valid this stays 12. If it is gone and the admin
			// assigns 15, this becomes 15, which NotifyManage then writes back.
			consumerProxyId = proxy_id.value;
			cbolog.info("consumerProxyId:"+consumerProxyId);
		}
		catch (Exception e) {
			e.printStackTrace();	
			if (consumer != null) {
				consumer.disconnect_structured_push_consumer();	
				cbolog.info("释放通道代理成功！！3");
			}
		}
	}
	
	public void push_structured_event(StructuredEvent structured)
	throws Disconnected,Exception {
		consumer.push_structured_event(structured);	
	}
	
	/**
	 * Leaves consumerProxyId and the IOR file unchanged. On failure it releases the new proxy and
	 * rethrows, so NotifyManage.reConnect logs the error and does not set the connected flag.
	 */
	public void reconnect(EventChannel channel)
	throws Exception {
		try {
			SupplierAdmin admin = channel.default_supplier_admin();
			IntHolder proxy_id = new IntHolder();
			ProxyConsumer proxy = admin.obtain_notification_push_consumer(ClientType.STRUCTURED_EVENT, proxy_id);
			consumer = StructuredProxyPushConsumerHelper.narrow(proxy);
			consumer.connect_structured_push_supplier(null);
		}
		catch (Exception e) {
			e.printStackTrace();
			if (consumer != null) {
				consumer.disconnect_structured_push_consumer();
				cbolog.info("释放通道代理成功！！4");
			}
			throw e;
		}
	}
	
	/**
	 * Requires a non-null consumer from a successful construction or reconnect.
	 */
	public void disconnect(){
		consumer.disconnect_structured_push_consumer();
		cbolog.info("释放通道代理成功！！");
	}
}
