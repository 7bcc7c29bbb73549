/*
 * Carries one rule change to synchronize: which rule (its id and domain), what kind of rule as a
 * RuleType code, and which action to apply. It is a plain holder with getters and setters and no
 * checks of its own.
 */
package com.talrivex.agent.sync.rule;

public class RuleSyncObj {
	/**
	 * 规则ID
	 */
	private long rule_id;
	/**
	 * 规则操作类型
	 */
	private int action_type;

	
	/**
	 * 规则类型 RuleType
	 */
	private int rule_type;
	/**
	 * 域ID
	 */
	private long domain_id;
	
	public int getAction_type() {
		return action_type;
	}
	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
	public long getDomain_id() {
		return domain_id;
	}
	public void setDomain_id(long domain_id) {
		this.domain_id = domain_id;
	}
	public long getRule_id() {
		return rule_id;
	}
	
	public void setRule_id(long rule_id) {
		this.rule_id = rule_id;
	}
	public int getRule_type() {
		return rule_type;
	}
	public void setRule_type(int rule_type) {
		this.rule_type = rule_type;
	}
	
	
}
