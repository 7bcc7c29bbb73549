package com.talrivex.agent.common;

/**
 * <p>Description: 查询表达式信息结构</p>
 */
public class SQLStruct {
    /**
     * All three arrays start null and must be filled before use.
     */
    public MOCInfor[] queryMOCArray = null; //对应已配置的sMOC,sMOCAtt1r数组

    public MOCName[] mocArray = null; //查询对象

    public Expression[] expreArray = null; //查询表达式
}
