/*
 * Holds the settings for shielding alarms by related circuit status. The constructor reads them
 * from the Agent's XML configuration under /Agent/CircuitRelateShield, and any key that is absent
 * keeps its field default. ruleList and lastUpdateFreshShieldRuleTime are never read from
 * configuration; callers fill and update them through the setters.
 */
package com.talrivex.agent.rule;

import com.talrivex.agent.Agent;

import java.util.LinkedList;
import java.util.List;

/**
 * 故障关联到电路状态屏蔽规则相关属性
 * <p>Title:电路告警设置配置对象</p>
 *
 */

public class CircuitStatusRelateShieldAttribute {
    public CircuitStatusRelateShieldAttribute() {
        // Any exception is printed and ends loading, so keys not yet read keep their defaults.
        // FreshPeriod is read last, so a non-numeric value there still leaves the four earlier
        // settings applied.
        try {
            String tmpStr = null ;
            tmpStr = Agent.xmlp.getProperty("/Agent/CircuitRelateShield/Open");
            if (tmpStr!=null) {
                // Boolean.valueOf gives true only for "true", ignoring case; any other text turns
                // the feature off.
                this.open = Boolean.valueOf(tmpStr).booleanValue();
            }

            tmpStr = Agent.xmlp.getProperty("/Agent/CircuitRelateShield/CircuitStatus");
            if (tmpStr!=null) {
                this.circuitStatus = tmpStr;
            }

            tmpStr = Agent.xmlp.getProperty("/Agent/CircuitRelateShield/PortRateId");
            if (tmpStr!=null) {
                this.rateId = tmpStr;
            }

            tmpStr = Agent.xmlp.getProperty("/Agent/CircuitRelateShield/RelateTable");
            if (tmpStr!=null) {
                this.tableName = tmpStr;
            }

            tmpStr = Agent.xmlp.getProperty("/Agent/CircuitRelateShield/FreshPeriod");
            // FreshPeriod is given in minutes and stored in milliseconds. For example, 30 becomes
            // 30*60*1000 = 1,800,000.
            if (tmpStr!=null) {
                // 配置以分钟为单位
                this.freshPeriod = Long.parseLong(tmpStr) * 60 * 1000;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Milliseconds. The default is one day, 24*60*60*1000 = 86,400,000.
	 */
	public long getFreshPeriod() {
		return freshPeriod;
	}

	public List getRuleList() {
		return ruleList;
	}

	public String getTableName() {
		return tableName;
	}

	public String getCircuitStatus() {
		return circuitStatus;
	}

	public long getLastUpdateFreshShieldRuleTime() {
		return lastUpdateFreshShieldRuleTime;
	}

	public String getRateId() {
		return rateId;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setFreshPeriod(long freshPeriod) {
		this.freshPeriod = freshPeriod;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setRuleList(List ruleList) {
		this.ruleList = ruleList;
	}

	public void setCircuitStatus(String circuitStatus) {
		this.circuitStatus = circuitStatus;
	}

	public void setLastUpdateFreshShieldRuleTime(long lastUpdateFreshShieldRuleTime) {
		this.lastUpdateFreshShieldRuleTime = lastUpdateFreshShieldRuleTime;
	}

	public void setRateId(String rateId) {
		this.rateId = rateId;
	}

	public boolean isOpen() {
		return open;
	}

	/**
     * 是否启用
     */
    private boolean open = false;

    /**
     * 统计哪些状态的电路(逗号分隔)
     */
    private String circuitStatus = "2,3,4,5,6";

    /**
     * 电路速率
     */
    private String rateId = "1";

    /**
     * 刷新周期 毫秒为单位
     */
    private long freshPeriod = 24 * 60 * 60 * 1000;

    /**
	 * 最近一次刷新屏蔽规则的时间
	 */
	private long lastUpdateFreshShieldRuleTime = 0;

    /**
	 * 工作表名称(待配置)
	 */
	private String tableName = "";

	/**
	 * Raw LinkedList that starts empty. setRuleList replaces the reference rather than copying the
	 * contents.
	 */
	private List ruleList = new LinkedList();

}
