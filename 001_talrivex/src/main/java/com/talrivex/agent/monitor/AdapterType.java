/*
 * Integer codes for adapter kinds, with a case-insensitive lookup by name.
 */
package com.talrivex.agent.monitor;

public class AdapterType {
	public final static int UNSUPPORTED = 0;
	public final static int ALARM = 1;
	public final static int PERFORM = 2;
	public final static int OPERATE = 3;

	/**
	 * A null or unrecognised name gives UNSUPPORTED; for example, "alarm" gives 1.
	 */
	public static int getTypeCode(String typeName) {
		int result = UNSUPPORTED;
		if (typeName == null) {
			return result;
		}
		if (typeName.toUpperCase().equals("ALARM")) {
			result = ALARM;
		} else if (typeName.toUpperCase().equals("PERFORM")) {
			result = PERFORM;
		} else if (typeName.toUpperCase().equals("OPERATE")) {
			result = OPERATE;
		}
		return result;
	}
}
