package com.talrivex.agent.sync.rule;

/**
 * One relate rule an alarm matched: rule id, rule type (RuleType codes) and the domain id of the
 * alarm it matched.
 */
public class RelateRuleData {
    private String ruleId;
    private int ruleType;
    private String ruleDomainid;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleDomainid() {
        return ruleDomainid;
    }

    public void setRuleDomainid(String ruleDomainid) {
        this.ruleDomainid = ruleDomainid;
    }
}
