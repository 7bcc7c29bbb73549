package com.talrivex.agent.common;

/**
 * <p>Description: 查询对象信息结构</p>
 */
public class MOCName {
    /**
     * Pairs an internal code with its display alias; either may be null.
     */
    public String sMoc; //查询对象的内部代码（英文持久化名）

    public String sAlias; //查询对象的中文名（中文别名）
}
