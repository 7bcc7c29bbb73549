/*
 * Holds one parsed server reply: its attributes as strings plus its CONTENT child elements.
 * ProtocolDeal.parseDealResult fills it, and getResult reduces it to pass or fail by matching
 * RESULT_FLAG against SocketStates codes.
 */
package com.talrivex.agent.socket.support;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class DealResult {
	private String DEAL_TYPE;
	private String PC_ID;
	private String RESULT_FLAG;
	private String ERROR_DES;
	private String SERVER_ID;
	/**
	 * Starts as an empty list so addContents can append at once; setContentList replaces it with
	 * whatever list is given, including the one parsed from the reply.
	 */
	private List<Element> contentList = new LinkedList<Element>();
	
	public String getDEAL_TYPE() {
		return DEAL_TYPE;
	}
	
	public void setDEAL_TYPE(String deal_type) {
		this.DEAL_TYPE = deal_type;
	}
	
	public String getERROR_DES() {
		return ERROR_DES;
	}
	
	public void setERROR_DES(String error_des) {
		this.ERROR_DES = error_des;
	}
	
	public String getPC_ID() {
		return PC_ID;
	}
	
	public void setPC_ID(String pc_id) {
		this.PC_ID = pc_id;
	}
	
	public String getRESULT_FLAG() {
		return RESULT_FLAG;
	}
	
	public void setRESULT_FLAG(String result_flag) {
		this.RESULT_FLAG = result_flag;
	}
	
	public String getSERVER_ID() {
		return SERVER_ID;
	}
	
	public void setSERVER_ID(String server_id) {
		this.SERVER_ID = server_id;
	}

	public List<Element> getContentList() {
		return contentList;
	}

	public void setContentList(List<Element> contentList) {
		this.contentList = contentList;
	}
	
	/**
	 * Moves the elements rather than copying them: after appending, the caller's list is cleared,
	 * so passing the same list twice adds its elements only once. A null argument changes nothing.
	 */
	public void addContents(List<Element> contentList) {
		if (contentList == null) {
			return ;
		}
		this.contentList.addAll(contentList);
		contentList.clear();
	}
	
	@Override
	public String toString() {
		// Puts a tab and newline between fields; unset fields print as null.
		String s = "DEAL_TYPE:" + this.DEAL_TYPE + "\t\n" +
		"PC_ID:" + this.PC_ID + "\t\n" +
		"RESULT_FLAG:" + this.RESULT_FLAG + "\t\n" +
		"ERROR_DES:" + this.ERROR_DES + "\t\n" +
		"SERVER_ID:" + this.SERVER_ID ;

		return s;
	}

	/**
	 * True only when the flag equals SUCCESS ("0") or HAS_EXIST ("14002"). A null result, a null
	 * flag, UNKNOW, DISCONNECT or any other code gives false.
	 */
	public static boolean getResult(DealResult dealResult) {
		if (dealResult == null) {
			return false;
		}
		boolean result = false;
		if (SocketStates.SUCCESS.ID.equals(dealResult.getRESULT_FLAG())) {
			result = true;
		} else if (SocketStates.HAS_EXIST.ID.equals(dealResult.getRESULT_FLAG())) {
			result = true;
		} else if (SocketStates.UNKNOW.ID.equals(dealResult.getRESULT_FLAG())) {
			result = false;
		} else if (SocketStates.DISCONNECT.ID.equals(dealResult.getRESULT_FLAG())) {
			result = false;
		} else {
			result = false;
		}
		return result;
	}
}
