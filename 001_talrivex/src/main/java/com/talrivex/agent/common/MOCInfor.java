package com.talrivex.agent.common;

/**
 * <p>Description: 查询MOC信息结构</p>
 */
public class MOCInfor {
    public String sMOC;        //查询对象的中文名（中文别名）

    public String[] sAttrArray;     //查询对像对应的的属性数组

    /**
     * Each entry gives the query mode for the sAttrArray entry at the same index.
     */
    public int[] iWayArray;         //属性数组对应的查询方式 0: 正常值returnnormalvalue 1: 未替换值 returnoriginalvalue
}
