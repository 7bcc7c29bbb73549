/*
 * Chinese display labels for container kinds: list, set, hash table, other.
 */
package com.talrivex.agent.monitor.wait;

public interface ENUM {
	String LIST = "列表";
	String SET = "集合";
	String MAP = "哈希表";
	String OTHER = "其它";
}
